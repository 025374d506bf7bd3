// Stand-in for the Buy SDK's product: one product listing from the stand-in store server.
package com.shopify.buy.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private final Long productId;
    private final List<ProductVariant> variants = new ArrayList<>();

    /**
     * The stub reads only product_id and variants; the SDK's Product also carries title, images,
     * options and other fields, none of which this stub has.
     */
    public Product(JSONObject json) throws JSONException {
        productId = json.getLong("product_id");
        JSONArray array = json.getJSONArray("variants");
        for (int i = 0; i < array.length(); i++) {
            variants.add(new ProductVariant(array.getJSONObject(i)));
        }
    }

    public Long getProductId() {
        return productId;
    }

    public List<ProductVariant> getVariants() {
        return variants;
    }
}
