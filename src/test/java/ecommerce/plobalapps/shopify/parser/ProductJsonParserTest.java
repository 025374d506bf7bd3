package ecommerce.plobalapps.shopify.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import plobalapps.android.baselib.model.BannerModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.Variant;

@RunWith(RobolectricTestRunner.class)
public class ProductJsonParserTest {

    private static final String VARIANT = "{'id':%d,'product_id':%d,'title':'%s','price':'%s','compare_at_price':%s,"
            + "'inventory_management':'shopify','inventory_policy':'deny','inventory_quantity':%d,'option1':'%s','image_id':%s}";
    private static final String PRODUCT = "{'id':%d,'title':'%s','handle':'%s','tags':'%s','published_at':%s,"
            + "'images':[{'id':9%d,'product_id':%d,'src':'https://cdn.example.com/%d.jpg'}],'options':[{'id':7,'name':'Size','values':['S','M']}],"
            + "'variants':[%s]}";

    private Context context;
    private ProductJsonParser parser;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(Utility.KEY_SHOP_URL, "shop.example.com").commit();
        parser = new ProductJsonParser(context);
    }

    private static String product(int id, String title, String tags, String publishedAt, String variants) {
        return String.format(PRODUCT, id, title, title.toLowerCase(), tags, publishedAt, id, id, id, variants);
    }

    private static String variant(int id, int productId, String price, String compareAt, int quantity, String imageId) {
        return String.format(VARIANT, id, productId, "V" + id, price, compareAt, quantity, "S", imageId);
    }

    private String productsResponse() {
        return ("{'products':["
                + product(1, "Hat", "Sale, Summer Wear", "'2026-01-01'",
                        variant(11, 1, "40.00", "'50.00'", 3, "91") + "," + variant(12, 1, "45.00", "null", 0, "null")) + ","
                + product(2, "Scarf", "sale", "'2026-01-02'", variant(21, 2, "10.00", "null", 0, "null")) + ","
                + product(3, "Coat", "winter, summer wear", "'2026-01-03'", variant(31, 3, "99.00", "null", 5, "null")) + ","
                + product(4, "Draft", "sale", "null", variant(41, 4, "5.00", "null", 5, "null")) + "]}").replace('\'', '"');
    }

    @Test
    public void filterProductsByTagsKeepsTaggedProductsAndHidesOutOfStockWhereTheScreenSaysSo() {
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.show_out_of_stock_products_search), false).commit();
        String search = context.getString(R.string.source_screen_search);

        // The coat, in stock, carries only one of the two tags, so it is left out.
        ArrayList<ProductModel> shown = parser.filterProductsByTags(search, new ArrayList<>(Arrays.asList("sale", "summer-wear")), productsResponse());
        assertEquals(1, shown.size());
        ProductModel hat = shown.get(0);
        assertEquals("Hat", hat.getTitle());
        assertEquals("http://shop.example.com/products/hat", hat.getProductURL());
        // The tracked variant without stock is dropped on this screen; the other keeps its image.
        assertEquals(1, hat.getVariantList().size());
        Variant variant = hat.getVariantList().get(0);
        assertEquals(40f, variant.getPrice(), 0.001);
        assertEquals(20f, variant.getTotal_discount(), 0.001);
        assertEquals("91", variant.getImageInfoArrayList().get(0).getImageId());
        assertEquals("S", variant.getOptionList().get(0).getName());

        // Only products tagged "sale": the scarf, out of stock, is hidden; the draft is unpublished.
        assertEquals(1, parser.filterProductsByTags(search, new ArrayList<>(Arrays.asList("sale")), productsResponse()).size());
        // The home screen shows out-of-stock products by default, and no tag filter keeps all.
        ArrayList<ProductModel> home = parser.filterProductsByTags(context.getString(R.string.source_screen_home), null, productsResponse());
        assertEquals(3, home.size());
        assertTrue(home.get(1).isOutOfStock());
        assertEquals(3, parser.parseProductsFromResponse(productsResponse()).size());
        assertNull(parser.filterProductsByTags(search, null, "{\"products\":[]}"));
    }

    @Test
    public void parseBannersGivesEachBannerItsCategoryTags() {
        String banners = ("[{'banner_id':'b1','banner_name':'Summer','banner_url':'/collections/all/Red+Light Blue','link_type':'category',"
                + "'imageInfo':{'src':'https://cdn.example.com/b1.jpg'},'categoryModel':{'sortOrder':'manual'}},"
                + "{'banner_id':'b2','banner_url':'https://other.example.com/sale','link_type':'url'},"
                + "{'banner_id':'b3','banner_url':'https://other.example.com','link_type':'url','imageInfo':{'src':'https://cdn.example.com/b3.jpg'}}]")
                .replace('\'', '"');

        ArrayList<BannerModel> parsed = parser.parseBanners(banners);

        assertEquals(2, parsed.size());
        BannerModel summer = parsed.get(0);
        assertEquals("shop.example.com/collections/all/Red+Light Blue", summer.getBanner_url());
        assertEquals("red+light-blue", summer.getCategoryModel().getTags());
        assertEquals("manual", summer.getCategoryModel().getSortOrder());
        // The banner without an image is skipped, yet positions keep the input index.
        assertEquals("https://other.example.com", parsed.get(1).getBanner_url());
        assertEquals(2, parsed.get(1).getPosition());
        assertNull(parsed.get(1).getCategoryModel().getTags());
    }

    @Test
    public void parseStoredProductsReadsModelFieldsAndAppliesTheScreenSetting() {
        context.getSharedPreferences(Utility.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.show_out_of_stock_products_home), false).commit();
        String stored = ("[{'product_id':'1','title':'Hat','productHandle':'hat','published_at':'2026-01-01','jsonObject':'{}',"
                + "'optionList':[],'variantList':[{'variants_Id':'11','price':'40','original_price':'50','quantityCheck':false,"
                + "'optionList':[{'name':'S','position':0}]}]},"
                + "{'product_id':'9','title':'Gone','published_at':'','optionList':[],'variantList':[]},"
                + "{'product_id':'2','title':'Scarf','published_at':'2026-01-02','optionList':[],"
                + "'variantList':[{'variants_Id':'21','price':'10','quantityCheck':true,'quantity':0}]},"
                + "{'product_id':'3','title':'Wrap','published_at':'2026-01-03','optionList':[],'variantList':[]}]").replace('\'', '"');

        ArrayList<ProductModel> products = parser.parseStoredProducts(stored, context.getString(R.string.source_screen_home));

        // The unpublished entry is skipped. The scarf's only variant is tracked and empty, so the
        // variant and then the product go; the wrap, without variants, is out of stock too.
        assertEquals(1, products.size());
        assertEquals("hat", products.get(0).getProductHandle());
        assertEquals("11", products.get(0).getVariantList().get(0).getVariants_Id());
        assertEquals(20f, products.get(0).getVariantList().get(0).getTotal_discount(), 0.001);
        assertFalse(products.get(0).isOutOfStock());
        assertEquals(3, parser.parseStoredProducts(stored, context.getString(R.string.source_screen_other)).size());
    }

    @Test
    public void parseProductArrayReadsSimpleProductsInCents() {
        String simple = ("[{'id':5,'title':'Cap','handle':'cap','published_at':'2026-01-01','images':['//cdn.example.com/5.jpg','https://cdn.example.com/5b.jpg'],"
                + "'variants':[{'id':51,'price':'1999','compare_at_price':'2499'}]},{'id':6,'title':'Old','published_at':null,'variants':[]}]")
                .replace('\'', '"');

        ArrayList<ProductModel> products = parser.parseProductArray(simple);

        assertEquals(2, products.size());
        assertEquals(19.99f, products.get(0).getVariantList().get(0).getPrice(), 0.001);
        assertEquals(24.99f, products.get(0).getVariantList().get(0).getOriginal_price(), 0.001);
        assertEquals("http://cdn.example.com/5.jpg", products.get(0).getImageInfoList().get(0).getSrc());
        assertEquals("https://cdn.example.com/5b.jpg", products.get(0).getImageInfoList().get(1).getSrc());
        assertEquals("https://shop.example.com/products/cap", products.get(0).getProductURL());
        assertNull(products.get(1));
    }
}
