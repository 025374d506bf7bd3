/*
 * Keeps one shared set of Shopify clients for the app. Every getInstance call rereads the shop
 * domain, api key and app id and joins them into one text. Both clients are rebuilt only when that
 * text differs from the one they were built from. graphClient() hands out the Storefront client
 * held in a static field, so it is null until getInstance has run once.
 */
package ecommerce.plobalapps.shopify.common;

import android.content.Context;

import com.shopify.buy.dataprovider.BuyClient;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Cart;
import com.shopify.buy.model.Customer;
import com.shopify.buy.model.Product;
import com.shopify.buy3.GraphClient;

import java.util.List;

/**
 * Holds the Buy SDK client and the Storefront client, built from the shop settings in Utility and
 * built again when those settings change, and the customer's cart.
 */
public class SDKUtility {

    /**
     * Static and public, so every caller reads and writes the same cart.
     */
    public static Cart cart;

    private static SDKUtility instance;
    private static GraphClient graphClient;

    private BuyClient buyClient;
    private Customer customer;
    private String builtFrom;

    private SDKUtility() {
    }

    /**
     * Synchronized, so two threads cannot create the instance or rebuild the clients at the same
     * time.
     */
    public static synchronized SDKUtility getInstance(Context context) {
        if (instance == null) {
            instance = new SDKUtility();
        }
        Utility utility = Utility.getInstance(context);
        // Changing only the api key changes this text, so both clients are rebuilt. On the first
        // call builtFrom is null, so the clients are always built then.
        String settings = utility.getShopDomain() + "|" + utility.get_Sdk_api_key() + "|" + utility.get_Sdk_App_ID();
        if (!settings.equals(instance.builtFrom)) {
            instance.buyClient = new BuyClient(utility.getShopDomain(), utility.get_Sdk_api_key(), utility.get_Sdk_App_ID());
            // The Storefront access token is the Buy SDK api key.
            graphClient = new GraphClient(utility.getShopDomain(), utility.get_Sdk_api_key());
            instance.builtFrom = settings;
        }
        return instance;
    }

    public static GraphClient graphClient() {
        return graphClient;
    }

    public BuyClient getBuyClient() {
        return buyClient;
    }

    public void getProducts(List<Long> productIds, Callback<List<Product>> callback) {
        buyClient.getProducts(productIds, callback);
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
