// Stand-in for the Buy SDK's product variant, read from the stand-in server's product listing.
package com.shopify.buy.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductVariant {

    private final Long id;

    /**
     * The stub keeps only the id; the SDK's variant has price, title and more.
     */
    public ProductVariant(JSONObject json) throws JSONException {
        id = json.getLong("id");
    }

    public Long getId() {
        return id;
    }
}
