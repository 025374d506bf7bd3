// Stand-in for the Buy SDK's account credentials: the new customer BuyClient.createCustomer sends.
package com.shopify.buy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCredentials {

    private final String email;
    private final String password;
    private final String firstName;
    private final String lastName;

    public AccountCredentials(String email, String password, String firstName, String lastName) {
        this.email = email;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * The request body: {"customer": {"email", "password", "first_name", "last_name"}}.
     */
    public JSONObject toJson() {
        try {
            JSONObject customer = new JSONObject().put("email", email).put("password", password)
                    .put("first_name", firstName).put("last_name", lastName);
            return new JSONObject().put("customer", customer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
