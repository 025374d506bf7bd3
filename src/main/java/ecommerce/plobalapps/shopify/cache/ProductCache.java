/*
 * Keeps one JSON string per home layout in a private SharedPreferences file, using the layout id
 * itself as the key.
 */
package ecommerce.plobalapps.shopify.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The products JSON that the app keeps for each home layout, by layout id, so a layout can still
 * be filled when the store can't be reached.
 */
public class ProductCache {

    private static final String PREFS_NAME = "product_cache";

    private final SharedPreferences preferences;

    public ProductCache(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveProductsJson(String layoutId, String productsJson) {
        // Saving again for the same id replaces the old JSON. apply() updates memory at once and
        // writes to disk in the background.
        preferences.edit().putString(layoutId, productsJson).apply();
    }

    /**
     * Null when nothing is kept for the layout.
     */
    public String getProductsJson(String layoutId) {
        return preferences.getString(layoutId, null);
    }
}
