/*
 * Sends two ProductListTask requests through StoreTestCase's messenger: page 1 of all products,
 * then the "summer" collection with a price label. It waits for both replies and prints each
 * reply's status, TAG and the first variant price of every product.
 */
package example;

import android.os.Bundle;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.remote.ProductListTask;

import java.util.ArrayList;

import org.junit.Test;

import plobalapps.android.baselib.model.ProductModel;

/**
 * The README's example, not part of the test run: the calling app asks for all products and for a
 * collection sorted high to low, and prints each reply. Run it with
 * mvn -q test -Dtest=StoreExample
 */
public class StoreExample extends StoreTestCase {

    @Test
    public void run() throws Exception {
        System.out.println("store at " + server.url());
        // An empty handle, page "1" and reply code 1 are used.
        new ProductListTask(messenger, context, "", "1", 1, new Bundle()).fetchProducts();
        awaitReplies(1);
        new ProductListTask(messenger, context, "summer", "1", 2, false, "", "Price: High to Low",
                null, new Bundle()).fetchProducts();
        awaitReplies(2);
        for (Bundle reply : replies) {
            System.out.println("REQUEST_STATUS=" + reply.getBoolean("REQUEST_STATUS") + " TAG=" + reply.getString("TAG"));
            ArrayList<ProductModel> products = (ArrayList<ProductModel>) reply.getSerializable(context.getString(R.string.product_list));
            for (ProductModel product : products) {
                // Only the first variant's price is printed, so every listed product needs at
                // least one variant.
                System.out.println("  " + product.getTitle() + "  " + product.getVariantList().get(0).getPrice());
            }
        }
    }
}
