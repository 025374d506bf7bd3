/*
 * Tests WishListFetcher and CartFetcher against the store server. Each successful request is
 * expected to send two replies with the same code: the first carries "list", and the second
 * carries REQUEST_STATUS true and no list. The tests also check that wishlist and cart products
 * end up as JSON rows in ShopifyDBAdapter tables and in the BaseDataSource singleton. setCart runs
 * before each test and fills the local cart with variants 1004 and 1005, which CartFetcher matches
 * against.
 */
package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.database.ShopifyDBAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import plobalapps.android.baselib.common.BaseDataSource;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.WishListItem;

public class WishListAndCartFetcherTest extends StoreTestCase {

    /**
     * This is the shared BaseDataSource instance, so its cart and wishlist persist between tests
     * unless reset.
     */
    private BaseDataSource dataSource;

    @Before
    public void setCart() {
        // The cart is cleared and refilled so that earlier tests' items never take part in the
        // matching.
        dataSource = BaseDataSource.getInstance(context);
        dataSource.getCartItems().clear();
        dataSource.getCartItems().add(cartItem("1004"));
        dataSource.getCartItems().add(cartItem("1005"));
    }

    /**
     * The cart item has only a variant id and quantity 1, with no product. The fetcher supplies
     * the product and replaces the quantity.
     */
    private static ShoppingCartItem cartItem(String variantId) {
        ShoppingCartItem item = new ShoppingCartItem();
        item.setVariant_id(variantId);
        item.setQuantity(1);
        return item;
    }

    /**
     * The id goes into the JSON unquoted, as a number. Every item starts out available, so the
     * test can see which ones the fetcher marks unavailable.
     */
    private static WishListItem wishListItem(String id, String title) {
        ProductModel product = new ProductModel();
        product.setProduct_id(id);
        product.setTitle(title);
        product.setJsonObject("{\"id\":" + id + ",\"title\":\"" + title + "\",\"published_at\":\"2024-01-01\"}");
        WishListItem item = new WishListItem();
        item.setProduct(product);
        item.setIsAvailable_onStore(true);
        return item;
    }

    /** The stored JSON of the product in the table, or null when there is no row. */
    private JSONObject stored(String table, String productId) throws Exception {
        // Queries the JSON column for rows with this product id and reads only the first row. The
        // cursor is closed in finally even when the JSON fails to parse.
        Cursor cursor = new ShopifyDBAdapter(context).getReadableDatabase().query(table,
                new String[]{ShopifyDBAdapter.COLUMN_JSON}, ShopifyDBAdapter.COLUMN_PRODUCT_ID + "=?",
                new String[]{productId}, null, null, null);
        try {
            return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void wishlistTakesTheStoreProductsAndMarksGoneItemsUnavailable() throws Exception {
        ArrayList<WishListItem> items = new ArrayList<>(Arrays.asList(wishListItem("101", "Old Shirt"), wishListItem("999", "Gone"),
                wishListItem("108", "Gift Wrap")));

        // Two replies are awaited because the fetcher sends the list and the status separately,
        // both with code 7.
        new WishListFetcher(7, messenger, context, items).requestWishlist();
        awaitReplies(2);

        assertEquals(Arrays.asList(7, 7), replyCodes);
        ArrayList<?> list = (ArrayList<?>) replies.get(0).getSerializable("list");
        assertTrue(replies.get(0).getBoolean("wishlistUpdated"));
        // Gift Wrap has no variants, and is found on the store all the same.
        assertEquals(2, list.size());
        // 999 is not on the store and is left out of the list, so only 101 and 108 remain, in the
        // input order.
        assertEquals("101", ((WishListItem) list.get(0)).getProduct().getProduct_id());
        assertTrue(replies.get(1).getBoolean("REQUEST_STATUS"));
        assertNull(replies.get(1).getSerializable("list"));

        // The fetcher changes the given items in place. 101 takes the store title, 999 becomes
        // unavailable, and the same list object becomes the data source's wishlist.
        assertEquals("Linen Shirt", items.get(0).getProduct().getTitle());
        assertTrue(items.get(0).isAvailable_onStore());
        assertFalse(items.get(1).isAvailable_onStore());
        assertTrue(items.get(2).isAvailable_onStore());
        assertSame(items, dataSource.getWishList());

        assertEquals("Linen Shirt", stored(ShopifyDBAdapter.TABLE_WISHLIST_PRODUCTS, "101").getString("title"));
        // The missing product's row keeps its old title. published_at reads back as the string
        // "null", which is what org.json's getString gives for a JSON null.
        JSONObject gone = stored(ShopifyDBAdapter.TABLE_WISHLIST_PRODUCTS, "999");
        assertEquals("Gone", gone.getString("title"));
        assertEquals("null", gone.getString("published_at"));
    }

    @Test
    public void cartKeepsInStockCartVariantsWithTheStoreQuantity() throws Exception {
        // Reply code 8 is used with product ids 101 and 103. Matching against the local cart uses
        // the variant ids set up in setCart.
        new CartFetcher(8, messenger, context, new ArrayList<>(Arrays.asList("101", "103"))).requestCartProducts();
        awaitReplies(2);

        ArrayList<?> list = (ArrayList<?>) replies.get(0).getSerializable("list");
        assertTrue(replies.get(1).getBoolean("REQUEST_STATUS"));
        // 101's variants are not in the local cart, and 1004 is sold out under policy deny, so only 1005 is left.
        assertEquals(1, list.size());
        ShoppingCartItem red = (ShoppingCartItem) list.get(0);
        assertEquals("1005", red.getVariant_id());
        // The store's quantity, 3, replaces the local 1. The variant index 1 places 1005 as the
        // second variant of Beach Towel.
        assertEquals(3, red.getQuantity());
        assertEquals(1, red.getVariantIndex());
        assertEquals("Beach Towel", red.getProduct().getTitle());

        assertEquals("Beach Towel", stored(ShopifyDBAdapter.TABLE_CART_PRODUCTS, "103").getString("title"));
        // The product JSON is kept both in the cart table and in the data source's cart-products
        // map, keyed by product id.
        assertEquals("Beach Towel", new JSONObject(dataSource.getCartProducts().get("103")).getString("title"));
    }

    @Test
    public void bothFetchersReplyFailureWhenTheStoreRefusesTheCredentials() throws Exception {
        writeSettings(server.domain(), "wrong-key");

        // Each request is awaited before the next one is sent, so replies 0 and 1 belong to the
        // wishlist and the cart in that order.
        new WishListFetcher(7, messenger, context, new ArrayList<>(Arrays.asList(wishListItem("101", "Old Shirt")))).requestWishlist();
        awaitReplies(1);
        new CartFetcher(8, messenger, context, new ArrayList<>(Arrays.asList("103"))).requestCartProducts();
        awaitReplies(2);

        assertEquals(Arrays.asList(7, 8), replyCodes);
        // The default of true means this assertion passes only if REQUEST_STATUS is present and
        // false.
        assertFalse(replies.get(0).getBoolean("REQUEST_STATUS", true));
        assertFalse(replies.get(1).getBoolean("REQUEST_STATUS", true));
        assertNull(replies.get(1).getSerializable("list"));
    }
}
