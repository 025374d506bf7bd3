// Stand-in for the Buy SDK's cart: a line per variant with its quantity.
package com.shopify.buy.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Cart {

    /** Quantity by variant id, in the order the variants were added. */
    private final Map<Long, Integer> lines = new LinkedHashMap<>();

    public Cart() {
    }

    /**
     * Adds one of the variant: a new line, or one more on its line.
     */
    public void addVariant(ProductVariant variant) {
        Integer quantity = lines.get(variant.getId());
        lines.put(variant.getId(), quantity == null ? 1 : quantity + 1);
    }

    public void setVariantQuantity(ProductVariant variant, int quantity) {
        lines.put(variant.getId(), quantity);
    }

    /**
     * The number of items: the sum of the lines' quantities.
     */
    public int getSize() {
        int size = 0;
        for (int quantity : lines.values()) {
            size += quantity;
        }
        return size;
    }
}
