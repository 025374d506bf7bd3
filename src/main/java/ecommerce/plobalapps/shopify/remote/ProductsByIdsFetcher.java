/*
 * Fetches products for a given id string and hands them to a TaskListener. requestProducts sends
 * the GET request with this instance as response handler. onSuccess parses the body with the
 * home-screen source tag, passes the requested ids and the parsed list to
 * Utility.sortProductsByIds, and returns a map holding that list and the raw response. Failures
 * call onTaskFailed with null.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parser.ProductJsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.Header;

import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.HttpClient;
import plobalapps.android.baselib.network.ResponseHandler;

public class ProductsByIdsFetcher extends ResponseHandler {

    private Context context = null;
    private String productIds;
    private Utility utility;
    /**
     * Public and may be null; when it is null, both callbacks do nothing.
     */
    public TaskListener callback = null;
    private static final String LOG_TAG = ProductsByIdsFetcher.class.getSimpleName();

    public ProductsByIdsFetcher(Context context, String productIds, TaskListener callback) {
        this.callback = callback;
        this.context = context;
        this.productIds=productIds;
        utility = Utility.getInstance(this.context);
    }

    public void requestProducts() {
        HttpClient client = new HttpClient(this);
        client.setCredentials(utility.getApp_api_key(), utility.getApp_token());
        // productIds is appended unchanged as the ids query value.
        client.get(utility.getURL(18)+"?ids="+productIds);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        if (this.callback != null) {
            callback.onTaskFailed(null);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try {
            if (this.callback != null) {
                String responseString = new String(body);

                ProductJsonParser parser = new ProductJsonParser(this.context);
                ArrayList<ProductModel> list = parser.filterProductsByTags(this.context.getString(R.string.source_screen_home), null, responseString);
	            ArrayList<ProductModel> productList=Utility.sortProductsByIds(productIds,list);
                // LinkedHashMap keeps insertion order, so list comes before response when the map
                // is iterated.
                LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
                map.put("list", productList);
                map.put("response", responseString);

                this.callback.onTaskCompleted(map);

            }
        } catch (Exception e) {
            // A parse error, and an exception thrown by onTaskCompleted itself, both end here with
            // onTaskFailed(null).
            this.callback.onTaskFailed(null);
        }
    }
}
