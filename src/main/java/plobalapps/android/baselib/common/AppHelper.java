/*
 * Provides one app-wide flag stored in SharedPreferences and a way to reach the analytics client.
 * Each getInstance builds a fresh object over the application context, and all instances read and
 * write the same preferences file.
 */
package plobalapps.android.baselib.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.CleverTapAPI;

/**
 * App-wide flags kept in SharedPreferences, and the analytics client.
 */
public class AppHelper {

    private static final String PREFS_NAME = "app_helper";
    private static final String KEY_LOAD_ALL_PRODUCTS = "load_all_products";

    private final SharedPreferences preferences;

    private AppHelper(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppHelper getInstance(Context context) {
        return new AppHelper(context.getApplicationContext());
    }

    public static CleverTapAPI getCleverTap(Context context) {
        // Passing the application context keeps the analytics client from holding on to an
        // Activity.
        return CleverTapAPI.getDefaultInstance(context.getApplicationContext());
    }

    /**
     * When set, the home screen shows all products instead of its featured collection.
     */
    public void setLoadAllProducts(boolean loadAllProducts) {
        preferences.edit().putBoolean(KEY_LOAD_ALL_PRODUCTS, loadAllProducts).apply();
    }

    public boolean isLoadAllProducts() {
        // Returns false when the flag was never written.
        return preferences.getBoolean(KEY_LOAD_ALL_PRODUCTS, false);
    }
}
