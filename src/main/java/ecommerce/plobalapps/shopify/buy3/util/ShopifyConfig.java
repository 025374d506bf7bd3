/*
 * Gives the GraphQL calls one place to get their callback Handler, through a single shared
 * instance created when the class loads.
 */
package ecommerce.plobalapps.shopify.buy3.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Shared settings of the GraphQL calls: the Handler their callbacks arrive on.
 */
public final class ShopifyConfig {

    private static final ShopifyConfig INSTANCE = new ShopifyConfig();

    private ShopifyConfig() {
    }

    public static ShopifyConfig getInstance() {
        return INSTANCE;
    }

    /**
     * A Handler on the main looper.
     */
    public Handler getCallbackHandler() {
        // A new Handler is built on each call, and anything posted to it runs on the UI thread.
        return new Handler(Looper.getMainLooper());
    }
}
