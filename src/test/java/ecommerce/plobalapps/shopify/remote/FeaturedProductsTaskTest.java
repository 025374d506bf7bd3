package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import plobalapps.android.baselib.common.AppHelper;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

public class FeaturedProductsTaskTest extends StoreTestCase {

    private static final int WHAT = 7;

    private void fetch(String collectionId, String cursor, String page) {
        new FeaturedProductsTask(WHAT, messenger, context, collectionId, cursor, page, new Bundle(), "PRICE-DESC")
                .fetchFeaturedProducts();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<ProductModel> products(int reply) {
        return (ArrayList<ProductModel>) replies.get(reply).getSerializable(context.getString(R.string.product_list));
    }

    private List<String> ids(int reply) {
        List<String> ids = new ArrayList<>();
        for (ProductModel product : products(reply)) {
            ids.add(product.getProduct_id());
        }
        return ids;
    }

    @Test
    public void collectionPageIsMappedInPriceOrderAndTheLastCursorGivesTheEnd() throws Exception {
        fetch("301", null, "1");
        awaitReplies(1);

        Bundle reply = replies.get(0);
        assertEquals(WHAT, (int) replyCodes.get(0));
        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("1", reply.getString("TAG"));
        assertTrue(reply.getBoolean("is_featured_product"));
        assertFalse(reply.getBoolean("products_end", true));
        // Lowest variant price, high to low; the out-of-stock sandals are shown on home by default.
        assertEquals(Arrays.asList("105", "104", "101", "103", "102"), ids(0));
        ArrayList<ProductModel> products = products(0);
        Variant sunglasses = products.get(0).getVariantList().get(0);
        assertEquals("1007", sunglasses.getVariants_Id());
        assertEquals(59.5f, sunglasses.getPrice(), 0.001);
        assertEquals(70f, sunglasses.getOriginal_price(), 0.001);
        assertEquals(15f, sunglasses.getTotal_discount(), 0.001);
        assertFalse(products.get(0).isOutOfStock());
        assertTrue(products.get(1).isOutOfStock());
        ProductModel shirt = products.get(2);
        assertEquals("Size", shirt.getOptionList().get(0).getName());
        assertEquals(Arrays.asList("S", "M"), shirt.getOptionList().get(0).getValues());
        assertEquals(2, shirt.getImageInfoList().size());
        assertEquals("https://cdn.example.com/img/linen-shirt-1.jpg", shirt.getImageInfo().getSrc());
        assertEquals("https://cdn.example.com/img/linen-shirt-1.jpg",
                shirt.getVariantList().get(0).getImageInfoArrayList().get(0).getSrc());

        fetch("301", products.get(4).getCursor(), "2");
        awaitReplies(2);

        assertTrue(products(1).isEmpty());
        assertEquals("2", replies.get(1).getString("TAG"));
        assertTrue(replies.get(1).getBoolean("products_end"));
        assertTrue(replies.get(1).getBoolean("is_featured_product"));
    }

    @Test
    public void outOfStockProductsAreLeftOutWhenTheHomeSettingHidesThem() throws Exception {
        setSetting(R.string.show_out_of_stock_products_home, false);

        fetch("301", null, "1");
        awaitReplies(1);

        assertEquals(Arrays.asList("105", "101", "103", "102"), ids(0));

        // A product without variants is mapped, and is not out of stock.
        fetch("303", null, "1");
        awaitReplies(2);
        assertEquals(Arrays.asList("108"), ids(1));
        assertFalse(products(1).get(0).isOutOfStock());
    }

    @Test
    public void emptyFirstPageFallsBackToAllProductsAndALaterCollectionWithProductsIsShown() throws Exception {
        fetch("302", null, "1");
        awaitReplies(1);

        assertEquals(WHAT, (int) replyCodes.get(0));
        assertTrue(replies.get(0).getBoolean("REQUEST_STATUS"));
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(0));
        assertFalse(replies.get(0).containsKey("is_featured_product"));
        assertTrue(AppHelper.getInstance(context).isLoadAllProducts());

        // The flag left set does not turn away a collection that has products.
        fetch("301", null, "1");
        awaitReplies(2);

        assertEquals(Arrays.asList("105", "104", "101", "103", "102"), ids(1));
        assertTrue(replies.get(1).getBoolean("is_featured_product"));
        assertFalse(AppHelper.getInstance(context).isLoadAllProducts());
    }

    @Test
    public void failedQueryFallsBackOnTheFirstPageAndRepliesFailureAfterIt() throws Exception {
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Utility.KEY_SDK_API_KEY, "wrong-token").commit();

        fetch("301", null, "1");
        awaitReplies(2);

        // The failure reply still goes out, with no message, and the REST all-products page follows.
        assertEquals(49, (int) replyCodes.get(0));
        assertFalse(replies.get(0).getBoolean("REQUEST_STATUS"));
        assertEquals("", replies.get(0).getString(context.getString(R.string.message)));
        assertEquals(WHAT, (int) replyCodes.get(1));
        assertEquals(Arrays.asList("101", "102", "103", "104"), ids(1));

        fetch("301", null, "2");
        awaitReplies(3);

        assertEquals(49, (int) replyCodes.get(2));
        assertFalse(replies.get(2).getBoolean("REQUEST_STATUS", true));
        assertEquals(context.getString(R.string.product_fetch_fail),
                replies.get(2).getString(context.getString(R.string.message)));
        assertFalse(AppHelper.getInstance(context).isLoadAllProducts());
    }
}
