/*
 * Reads the shop's settings from one private SharedPreferences file, and writes the signed-in
 * customer's details and the days until token expiry into the same file. Every getInstance call
 * makes a new object over the application context, so instances hold no state beyond the
 * preferences handle. getURL builds REST URLs from the stored base URL. sortProductsByIds puts a
 * product list into the order of an id list.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.shopify.buy.model.Customer;
import com.shopify.buy.model.CustomerToken;

import ecommerce.plobalapps.shopify.parser.ProductJsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import plobalapps.android.baselib.model.ProductModel;

/**
 * The shop's settings, read from the SharedPreferences file that the app writes (PREFS_NAME), and
 * the REST backend's endpoints.
 */
public class Utility {

    public static final String PREFS_NAME = "shopify_settings";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_APP_API_KEY = "app_api_key";
    public static final String KEY_APP_TOKEN = "app_token";
    public static final String KEY_SHOP_DOMAIN = "shop_domain";
    public static final String KEY_SHOP_URL = "shop_url";
    public static final String KEY_SDK_API_KEY = "sdk_api_key";
    public static final String KEY_SDK_APP_ID = "sdk_app_id";

    private final SharedPreferences preferences;

    private Utility(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Utility getInstance(Context context) {
        // Using the application context keeps an Activity from being held by the preferences
        // reference.
        return new Utility(context.getApplicationContext());
    }

    public String getApp_api_key() {
        return preferences.getString(KEY_APP_API_KEY, "");
    }

    public String getApp_token() {
        return preferences.getString(KEY_APP_TOKEN, "");
    }

    public String getShopDomain() {
        return preferences.getString(KEY_SHOP_DOMAIN, "");
    }

    public String getShop_url() {
        return preferences.getString(KEY_SHOP_URL, "");
    }

    /**
     * The Buy SDK api key, which is also the Storefront access token.
     */
    public String get_Sdk_api_key() {
        return preferences.getString(KEY_SDK_API_KEY, "");
    }

    public String get_Sdk_App_ID() {
        return preferences.getString(KEY_SDK_APP_ID, "");
    }

    /**
     * settingKey is one of the show_out_of_stock_products_* strings. Out-of-stock products are
     * shown unless the app has turned that screen's setting off.
     */
    public boolean showOutOfStockProducts(String settingKey) {
        // When no value is stored, the default true applies, so out-of-stock products show on
        // every screen until the app writes false.
        return preferences.getBoolean(settingKey, true);
    }

    /**
     * The base URL plus the endpoint's path; the caller appends the query. Null for an unknown
     * endpoint.
     */
    public String getURL(int endpoint) {
        String path;
        // For example, 11 with a stored base URL B gives B followed by "/products.json". Any value
        // other than the four listed gives null, so callers must check before appending.
        switch (endpoint) {
            case 3:
                path = "/collections/products.json?handle=";    // collection by handle
                break;
            case 11:
                path = "/products.json";                        // all products
                break;
            case 16:
                path = "/products/tagged.json?tags=";           // products tagged
                break;
            case 18:
                path = "/products/ids.json";                    // products by ids
                break;
            default:
                return null;
        }
        return preferences.getString(KEY_BASE_URL, "") + path;
    }

    /**
     * Stores how many whole days remain until the customer's token expires.
     */
    public void storeRenewDays(CustomerToken token) {
        long days = ProductJsonParser.durationBetween(new Date(), token.getExpiresAt(), TimeUnit.DAYS);
        preferences.edit().putLong("renew_days", days).apply();
    }

    /**
     * Stores the signed-in customer's details and access token.
     */
    public void storeUserDetails(long customerId, Date createdDate, String email, String firstName,
                                 String lastName, CustomerToken token, Customer customer) {
        // All six values go through one editor and one apply(), so readers see them together.
        // createdDate is kept as epoch milliseconds.
        preferences.edit()
                .putLong("customer_id", customerId)
                .putLong("customer_created_at", createdDate.getTime())
                .putString("customer_email", email)
                .putString("customer_first_name", firstName)
                .putString("customer_last_name", lastName)
                .putString("customer_access_token", token.getAccessToken())
                .apply();
    }

    /**
     * Orders the list as the comma-separated ids are; ids that match no product are skipped.
     */
    public static ArrayList<ProductModel> sortProductsByIds(String ids, ArrayList<ProductModel> list) {
        ArrayList<ProductModel> sorted = new ArrayList<>();
        // A null list or empty id text gives an empty list, not null.
        if (list == null || TextUtils.isEmpty(ids)) {
            return sorted;
        }
        // Ids are not trimmed, so "7, 3" looks for " 3" and drops it. A repeated id adds the same
        // product again.
        for (String id : ids.split(",")) {
            for (ProductModel product : list) {
                // The break keeps only the first product with this id. For example, ids "7,3,9"
                // over products 3 and 7 give [7, 3], because 9 matches none.
                if (id.equals(product.getProduct_id())) {
                    sorted.add(product);
                    break;
                }
            }
        }
        return sorted;
    }
}
