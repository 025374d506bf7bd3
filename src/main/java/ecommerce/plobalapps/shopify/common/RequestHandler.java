/*
 * Reorders a list of products by price, discount or creation time without touching the caller's
 * list. Each sort copies the list, sorts the copy with a comparator and returns it. The price and
 * discount sorts first reduce each product to one number from its variants, through lowestPrice or
 * largestDiscount.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

/**
 * Sorts a page of products locally. Each sort returns a new list and keeps the order of equal
 * products.
 */
public class RequestHandler {

    private Context context;

    public RequestHandler(Context context) {
        this.context = context;
    }

    /**
     * By the lowest variant price of each product.
     */
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> products, final boolean highToLow) {
        // Copying leaves the caller's list in its old order.
        ArrayList<ProductModel> sorted = new ArrayList<>(products);
        Collections.sort(sorted, new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel first, ProductModel second) {
                int order = Float.compare(lowestPrice(first), lowestPrice(second));
                // Negating the comparison flips the order. With highToLow true, a product whose
                // cheapest variant costs 20 comes before one at 5.
                return highToLow ? -order : order;
            }
        });
        return sorted;
    }

    /**
     * Largest discount first, by the largest variant discount of each product.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> products) {
        ArrayList<ProductModel> sorted = new ArrayList<>(products);
        Collections.sort(sorted, new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel first, ProductModel second) {
                // Passing second before first gives descending order: products with discounts 2
                // and 8 end up with the 8 one first.
                return Float.compare(largestDiscount(second), largestDiscount(first));
            }
        });
        return sorted;
    }

    /**
     * Newest first. created_at is ISO-8601 text, which sorts by time.
     */
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> products) {
        ArrayList<ProductModel> sorted = new ArrayList<>(products);
        Collections.sort(sorted, new Comparator<ProductModel>() {
            @Override
            public int compare(ProductModel first, ProductModel second) {
                // String.valueOf turns a missing date into the text "null". Because the comparison
                // is reversed, "null" sorts ahead of digit-led dates, so such products come before
                // dated ones.
                return String.valueOf(second.getCreated_at()).compareTo(String.valueOf(first.getCreated_at()));
            }
        });
        return sorted;
    }

    private static float lowestPrice(ProductModel product) {
        // Starting at Float.MAX_VALUE makes a product with no variants, or a null list, count as
        // the most expensive. Variants at 12.5 and 9 give 9; no variants give Float.MAX_VALUE.
        float lowest = Float.MAX_VALUE;
        if (product.getVariantList() != null) {
            for (Variant variant : product.getVariantList()) {
                lowest = Math.min(lowest, variant.getPrice());
            }
        }
        return lowest;
    }

    private static float largestDiscount(ProductModel product) {
        // Starting at 0 means products without variants, and products whose discounts are all
        // negative, both count as having no discount.
        float largest = 0;
        if (product.getVariantList() != null) {
            for (Variant variant : product.getVariantList()) {
                largest = Math.max(largest, variant.getTotal_discount());
            }
        }
        return largest;
    }
}
