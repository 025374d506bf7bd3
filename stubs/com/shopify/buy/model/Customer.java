// Stand-in for the Buy SDK's customer, read from the stand-in server's create-customer answer.
package com.shopify.buy.model;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer {

    private final Long id;
    private final String email;
    private final String firstName;
    private final String lastName;
    private final Date createdAtDate;

    public Customer(JSONObject json) throws JSONException, ParseException {
        id = json.getLong("id");
        email = json.getString("email");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        createdAtDate = CustomerToken.parseDate(json.getString("created_at"));
    }

    public Long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public Date getCreatedAtDate() {
        return createdAtDate;
    }
}
