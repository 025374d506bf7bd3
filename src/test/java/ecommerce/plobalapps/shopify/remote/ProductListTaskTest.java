/*
 * Tests ProductListTask and ProductsByIdsFetcher against the store server that StoreTestCase
 * provides. Most tests build a task with a handle or category, a page or cursor and a reply code,
 * call fetchProducts, and wait for replies that the base class collects in order. Each reply
 * Bundle is then checked for REQUEST_STATUS, the TAG cursor, the products_end flag and the product
 * ids in order. Replies are read by index, so each awaitReplies(n) must come after the n-th
 * request and before the assertions that read it. Two tests use a TaskListener instead of the
 * messenger, and writeSettings with a wrong key forces the failure paths.
 */
package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Message;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.cache.ProductCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

import plobalapps.android.baselib.common.AppHelper;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;

/**
 * The unchecked casts are those of getSerializable results to List<ProductModel> and of listener
 * results to LinkedHashMap.
 */
@SuppressWarnings("unchecked")
public class ProductListTaskTest extends StoreTestCase {

    /**
     * Everything the listener received, in arrival order: a LinkedHashMap on completion, and a
     * Bundle or the string "failed" on failure. A test that reuses it clears it first, because the
     * tests always read heard.get(0).
     */
    private final List<Object> heard = new ArrayList<>();

    /** A listener that keeps the completed map or the failed message's data. */
    private final TaskListener listener = new TaskListener() {
        @Override
        public void onTaskCompleted(LinkedHashMap<String, Object> result) {
            heard.add(result);
        }

        @Override
        public void onTaskFailed(Message message) {
            // A null Message becomes the string "failed", which the by-ids test compares against.
            // Otherwise the test keeps a copy of the Message's data, not the Message itself.
            heard.add(message == null ? "failed" : new Bundle(message.getData()));
        }
    };

    /**
     * Adds the source-screen key only when a screen is given, so from(null) is an empty Bundle and
     * no screen-specific handling applies.
     */
    private Bundle from(String screen) {
        Bundle bundle = new Bundle();
        if (screen != null) {
            bundle.putString(context.getString(R.string.tag_analytics_macro_source_screen), screen);
        }
        return bundle;
    }

    /**
     * Reads the reply's product_list entry. If the reply has no list, the loop in ids(List) throws
     * NullPointerException.
     */
    private String ids(Bundle reply) {
        return ids((List<ProductModel>) reply.getSerializable(context.getString(R.string.product_list)));
    }

    /**
     * Joins the product ids with commas in list order, so both membership and order are compared.
     * For example, [101, 102] gives "101,102", and an empty list gives "".
     */
    private static String ids(List<ProductModel> products) {
        StringBuilder ids = new StringBuilder();
        for (ProductModel product : products) {
            ids.append(ids.length() > 0 ? "," : "").append(product.getProduct_id());
        }
        return ids.toString();
    }

    @Test
    public void allProductsPagesUntilAnEmptyPage() throws Exception {
        // The task has no handle, so it lists all products; it asks for page "1" with reply code
        // 7, which replyCodes must echo.
        new ProductListTask(messenger, context, null, "1", 7, from(null)).fetchProducts();
        awaitReplies(1);
        Bundle first = replies.get(0);
        assertEquals(7, (int) replyCodes.get(0));
        assertTrue(first.getBoolean("REQUEST_STATUS"));
        assertEquals("1", first.getString("TAG"));
        assertFalse(first.getBoolean("products_end"));
        assertEquals("101,102,103,104", ids(first));

        // The unpublished scarf is left out; Gift Wrap, without variants, is kept.
        new ProductListTask(messenger, context, null, "2", 7, from(null)).fetchProducts();
        awaitReplies(2);
        assertEquals("105,107,108", ids(replies.get(1)));

        // The third page is empty. Its TAG is expected to stay "2", the last page that had
        // products, and products_end turns true.
        new ProductListTask(messenger, context, null, "3", 7, from(null)).fetchProducts();
        awaitReplies(3);
        assertTrue(replies.get(2).getBoolean("products_end"));
        assertEquals("2", replies.get(2).getString("TAG"));
        assertEquals("", ids(replies.get(2)));
    }

    @Test
    public void collectionSortsLocallyBySortKeyOrKeepsTheServersOrder() throws Exception {
        // The sort label is "Price " + high_to_low with an empty sort key. The expected
        // 105,101,103,102 is a price-descending order with Sunglasses first.
        String highToLow = "Price " + context.getString(R.string.high_to_low);
        new ProductListTask(messenger, context, "summer", "1", 1, false, "", highToLow, null, from(null)).fetchProducts();
        awaitReplies(1);
        assertEquals("105,101,103,102", ids(replies.get(0)));
        List<ProductModel> sorted = (List<ProductModel>) replies.get(0).getSerializable(context.getString(R.string.product_list));
        assertEquals("Sunglasses", sorted.get(0).getTitle());

        // Here there is a server sort key, "price-ascending", and no label. The server's answer
        // 102,103,101,104 is expected as is, and it is not the reverse of the list above.
        new ProductListTask(messenger, context, "summer", "1", 1, false, "price-ascending", null, null, from(null)).fetchProducts();
        awaitReplies(2);
        assertEquals("102,103,101,104", ids(replies.get(1)));
    }

    @Test
    public void searchFindsTitlesAndEchoesTheKeywords() throws Exception {
        // Search constructor: keyword "hat", page "1", reply code 2. Only 102 is expected to
        // match, and the reply echoes the keyword under the keywords key.
        new ProductListTask(messenger, context, null, "hat", "1", 2, true, from(null)).fetchProducts();
        awaitReplies(1);
        assertEquals("102", ids(replies.get(0)));
        assertEquals("hat", replies.get(0).getString(context.getString(R.string.keywords)));
    }

    @Test
    public void categoryPagesByItsTagsWithTheLastIdAsCursor() throws Exception {
        CategoryModel category = new CategoryModel();
        category.setTagsForCategory(new ArrayList<>(Arrays.asList("new-arrival")));
        // For a category the page argument is a cursor, the last product id already seen. After
        // 101 the new-arrival tag gives 104 and 107, and TAG becomes 107, the last id of this
        // page.
        new ProductListTask(messenger, context, null, "101", 3, category, from(null)).fetchProducts();
        awaitReplies(1);
        Bundle reply = replies.get(0);
        assertEquals("104,107", ids(reply));
        assertEquals("107", reply.getString("TAG"));
        assertFalse(reply.getBoolean("products_end"));

        // Nothing after the last id: an empty page that ends the list, not a failure.
        new ProductListTask(messenger, context, null, "107", 3, category, from(null)).fetchProducts();
        // The empty page still counts as success and keeps TAG at the cursor it was given, so a
        // caller can ask again from the same place.
        awaitReplies(2);
        assertTrue(replies.get(1).getBoolean("REQUEST_STATUS"));
        assertTrue(replies.get(1).getBoolean("products_end"));
        assertEquals("107", replies.get(1).getString("TAG"));
        assertEquals("", ids(replies.get(1)));

        category.setTagsForCategory(new ArrayList<>(Arrays.asList("summer", "sale")));
        // An empty cursor starts from the beginning of the tagged products.
        new ProductListTask(messenger, context, null, "", 3, category, from(null)).fetchProducts();
        awaitReplies(3);
        assertEquals("102,104", ids(replies.get(2)));

        // Gift Wrap (108) has no variants and is still expected under the gift tag.
        category.setTagsForCategory(new ArrayList<>(Arrays.asList("gift")));
        new ProductListTask(messenger, context, null, "", 3, category, from(null)).fetchProducts();
        awaitReplies(4);
        assertEquals("108", ids(replies.get(3)));
    }

    @Test
    public void productsByIdsComeInTheRequestedOrderOrTheListenerHearsTheFailure() throws Exception {
        // The ids are passed as one comma-separated string in the order the result must keep.
        // Success goes to the listener as a map with "list" and the raw "response" JSON.
        new ProductsByIdsFetcher(context, "107,101,103", listener).requestProducts();
        await(() -> !heard.isEmpty());
        LinkedHashMap<String, Object> result = (LinkedHashMap<String, Object>) heard.get(0);
        assertEquals("107,101,103", ids((List<ProductModel>) result.get("list")));
        assertTrue(((String) result.get("response")).startsWith("{\"products\":["));

        heard.clear();
        // The wrong key makes the store refuse the request. The fetcher then calls onTaskFailed
        // with a null Message, which shows up as "failed".
        writeSettings(server.domain(), "wrong-key");
        new ProductsByIdsFetcher(context, "101", listener).requestProducts();
        await(() -> !heard.isEmpty());
        assertEquals("failed", heard.get(0));
    }

    @Test
    public void failureRepliesAndFallsBackToTheLayoutCache() throws Exception {
        // Every request in this test now fails. The first reply carries REQUEST_STATUS false and
        // the product_fetch_fail text under the message key.
        writeSettings(server.domain(), "wrong-key");
        new ProductListTask(messenger, context, null, "1", 4, from(null)).fetchProducts();
        awaitReplies(1);
        assertFalse(replies.get(0).getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.product_fetch_fail), replies.get(0).getString(context.getString(R.string.message)));

        // Both cached products share one variant, id 11, priced 5.00. The JSON is written with
        // single quotes and turned into double quotes before saving.
        String variant = "'variants':[{'id':11,'price':'5.00','inventory_management':null,'inventory_quantity':0}],'options':[]";
        // The cache entry is keyed "L1", the id of the layout below, which is how the failed
        // request finds it.
        new ProductCache(context).saveProductsJson("L1", ("{'products':[{'id':1,'title':'A','published_at':'2024-01-01'," + variant
                + "},{'id':2,'title':'B','published_at':'2024-01-01'," + variant + "}]}").replace('\'', '"'));
        LayoutModel layout = new LayoutModel();
        layout.setId("L1");
        layout.setLimit(10);
        // The messenger is null and a listener is set, so the outcome reaches onTaskFailed. Its
        // data has REQUEST_STATUS true and a layout_model filled from the cache.
        ProductListTask task = new ProductListTask(null, context, "summer", "1", 4, from(null), layout);
        task.setListener(listener);
        task.fetchProducts();
        await(() -> !heard.isEmpty());
        Bundle failed = (Bundle) heard.get(0);
        assertTrue(failed.getBoolean("REQUEST_STATUS"));
        LayoutModel cached = (LayoutModel) failed.getSerializable("layout_model");
        // The layout limit was 10. It comes back as 2, the number of cached products.
        assertEquals(2, cached.getLimit());
        assertEquals("1,2", ids(cached.getProductModel()));
    }

    @Test
    public void homeCollectionFallsBackToAllProductsAndPlpHidesOutOfStock() throws Exception {
        // AppHelper is a singleton, so the load-all flag is reset before each case that expects
        // the fetch to switch it to true.
        AppHelper.getInstance(context).setLoadAllProducts(false);
        String home = context.getString(R.string.source_screen_home);
        // The home screen asks for the "winter" collection. The test expects the first page of all
        // products back and the load-all flag set.
        new ProductListTask(messenger, context, "winter", "1", 5, from(home)).fetchProducts();
        awaitReplies(1);
        assertEquals("101,102,103,104", ids(replies.get(0)));
        assertTrue(AppHelper.getInstance(context).isLoadAllProducts());

        // An unknown handle answers 404: the failed request is retried as all products.
        AppHelper.getInstance(context).setLoadAllProducts(false);
        new ProductListTask(messenger, context, "autumn", "1", 5, from(home)).fetchProducts();
        awaitReplies(2);
        assertEquals("101,102,103,104", ids(replies.get(1)));
        assertTrue(AppHelper.getInstance(context).isLoadAllProducts());

        // Without a page number the request is the first page: shown when it has products,
        // retried as all products when it fails.
        new ProductListTask(messenger, context, "summer", null, 5, from(home)).fetchProducts();
        awaitReplies(3);
        assertEquals("103,101,105,102", ids(replies.get(2)));
        assertTrue(replies.get(2).getBoolean("is_featured_product"));
        // This request does not reset the load-all flag, which is still true from the autumn case
        // above. The same all-products page is expected.
        new ProductListTask(messenger, context, "autumn", null, 5, from(home)).fetchProducts();
        awaitReplies(4);
        assertEquals("101,102,103,104", ids(replies.get(3)));

        // With out-of-stock products hidden on the product list screen, the four ids of page 1
        // drop to 101,102,103. The reply also carries the setting as false.
        setSetting(R.string.show_out_of_stock_products_plp, false);
        new ProductListTask(messenger, context, null, "1", 6, from(context.getString(R.string.source_screen_plp))).fetchProducts();
        awaitReplies(5);
        assertEquals("101,102,103", ids(replies.get(4)));
        assertFalse(replies.get(4).getBoolean(context.getString(R.string.json_key_show_out_of_stock_products)));
    }
}
