/*
 * Loads a page of a home-screen featured collection through the GraphQL ProductListFetcher and
 * answers the caller through a Messenger. The collection id is turned into a Base64 global ID, and
 * the fetch callback routes results to onProductsLoaded and errors to onFetchFailed. When the
 * first page comes back empty, or fails while online, both paths set the shared load-all-products
 * flag in AppHelper and hand over to ProductListTask. That task fetches page 1 of all products and
 * sends its own reply with the same messageWhat.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Base64;

import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.fetch.ProductListFetcher;
import ecommerce.plobalapps.shopify.buy3.util.ShopifyConfig;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.AppHelper;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.NetworkStatus;
import plobalapps.android.baselib.network.ResponseHandler;

public class FeaturedProductsTask extends ResponseHandler {

    private Utility utility;
    private int messageWhat;
    private String collectionId;
    private Messenger replyMessenger = null;
    private Context context = null;
    private String cursor = null;
    private String sortKey = null;
    /**
     * Page number as text, parsed with Integer.parseInt in both result paths; in onProductsLoaded
     * a non-numeric value ends in an exception report and no reply, while in onFetchFailed it
     * gives the fetch-fail message.
     */
    private String page = null;
    /**
     * Passed on to ProductListTask with the home source screen added, so it must be non-null
     * whenever the all-products fallback runs.
     */
    private Bundle extras;

    private SDKUtility sdkUtility;
    private AppHelper prefs;
    public FeaturedProductsTask(int messageWhat, Messenger replyMessenger, Context context,
                                String categoryId, String cursor, String nextPage, Bundle extras, String sortKey){
        this.messageWhat = messageWhat;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.cursor = cursor;
        this.collectionId = categoryId;
        this.page = nextPage;
        this.extras = extras;
        this.sortKey = sortKey;
        utility = Utility.getInstance(this.context);
        sdkUtility = SDKUtility.getInstance(this.context);
        prefs = AppHelper.getInstance(this.context);
    }

    public void fetchFeaturedProducts() {
        String unEncoded = context.getString(R.string.encode_collection_id) + collectionId;
        // Base64.DEFAULT ends its output with a newline, which trim removes before the text
        // becomes the GraphQL ID.
        String encoded = Base64.encodeToString(unEncoded.getBytes(), Base64.DEFAULT).trim();
        ID collectionGlobalId = new ID(encoded);

        ProductListFetcher productListFetcher = new ProductListFetcher(ShopifyConfig.getInstance(),
                SDKUtility.graphClient(), context, context.getString(R.string.source_screen_home));

        // cursor and sortKey are passed to the fetcher unchanged.
        productListFetcher.fetchProducts(collectionGlobalId, cursor, sortKey, new Callbacks.ResultCallback<ArrayList<ProductModel>>(){
            @Override
            public void onResult(ArrayList<ProductModel> products) {
                onProductsLoaded(products);
            }

            @Override
            public void onError(Throwable t) {
                onFetchFailed();
            }
        });
    }

    private void onProductsLoaded(ArrayList<ProductModel> featuredProductModels){

        try {
            int totalProductCount = featuredProductModels.size();
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();

            int pageNum = Integer.parseInt(page);
            // products_end marks a later page that came back empty, e.g. page 3 with 0 products;
            // an empty page 1 is not an end but the trigger for the all-products fallback below.
            if (totalProductCount == 0 && pageNum > 1) {
                bundle.putBoolean("products_end", true);
            }else{
                bundle.putBoolean("products_end", false);
            }

            if (totalProductCount > 0 || pageNum > 1){
                bundle.putBoolean("is_featured_product", true);
                // The collection answers, so a flag left by an earlier request no longer holds.
                prefs.setLoadAllProducts(false);
            }else{
                prefs.setLoadAllProducts(true);
            }

            bundle.putSerializable(context.getResources().getString(R.string.product_list), featuredProductModels);
            // With the flag set, ProductListTask fetches page 1 and sends the reply itself.
            if(!prefs.isLoadAllProducts()) {
                bundle.putString("TAG", page);
                bundle.putBoolean("REQUEST_STATUS", true);
                message.setData(bundle);
                replyMessenger.send(message);
            }else {
                prefs.setLoadAllProducts(true);
                extras.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.source_screen_home));
                // The replacement task asks for page 1 of all products with an empty collection
                // handle, reusing this task's Messenger and messageWhat.
                new ProductListTask(replyMessenger, context, "", String.valueOf(1), messageWhat, extras).fetchProducts();
            }
        }catch(Exception e){
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    private void onFetchFailed(){

        try {

            Logger.log("appdebug", "Failed to get featured products");
            // This failure reply uses the fixed what-code 49, not messageWhat.
            Message message = Message.obtain(null, 49);
            Bundle bundle = new Bundle();
            String errorMessage = "";

            try {
                int pageNum = Integer.parseInt(page);
                NetworkStatus internetStatus = NetworkStatus.getInstance(context);

                // A failed first page while online falls back to all products; a later page, or no
                // connection, clears the flag and reports the fetch-fail text. For example page
                // "1" online starts ProductListTask, while page "2" does not.
                if (pageNum < 2 && internetStatus.isConnected()) {
                    prefs.setLoadAllProducts(true);
                    extras.putString(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.source_screen_home));
                    new ProductListTask(replyMessenger, context, "", String.valueOf(1), messageWhat, extras).fetchProducts();
                }else{
                    prefs.setLoadAllProducts(false);
                    errorMessage = context.getResources().getString(R.string.product_fetch_fail);
                }
            }catch(Exception e){
                errorMessage = context.getResources().getString(R.string.product_fetch_fail);
            }

            // The failure reply is sent on both branches; after the fallback starts, it carries an
            // empty message.
            bundle.putString(context.getResources().getString(R.string.message), errorMessage);
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            replyMessenger.send(message);
        }catch(Exception e){
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }
}
