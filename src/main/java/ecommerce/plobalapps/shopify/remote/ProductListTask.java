/*
 * Fetches a list of products over the app's REST endpoints and answers through a Messenger, an
 * optional TaskListener, or both. fetchProducts builds the URL from the mode fields set by the
 * constructors: keyword search, a category's tags with a product-id cursor, a collection handle
 * with page and sort order, or all products. HttpClient calls back onSuccess or onFailure on this
 * object, which parse, filter and sort the products and send a reply with REQUEST_STATUS,
 * products_end, the list and a TAG cursor. For home-screen collections without a listener, an
 * empty or failed first page clears collectionHandle, sets AppHelper's load-all-products flag and
 * calls fetchProducts again.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.cache.ProductCache;
import ecommerce.plobalapps.shopify.common.RequestHandler;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.parser.ProductJsonParser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.AppHelper;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.listener.TaskListener;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.network.HttpClient;
import plobalapps.android.baselib.network.NetworkStatus;
import plobalapps.android.baselib.network.ResponseHandler;

public class ProductListTask extends ResponseHandler {

    private Utility utility;
    private int messageWhat;
    private Messenger replyMessenger = null;
    private Context context = null;
    /**
     * Cleared to empty by the home-screen fallback so the repeated fetchProducts takes the
     * all-products branch; in the category path onSuccess reuses it to hold the last product id.
     */
    private String collectionHandle = null;
    private String sortOrder = null;
    private String sortKey = null;
    private ArrayList<String> productFilters;
    private int productCount;
    private String keywords;
    private boolean searchMode = false;
    /**
     * A page number for search, collection and all-products requests, but a product id cursor for
     * category requests; onSuccess may overwrite it with the page number it sends back.
     */
    private String page;
    private TaskListener listener;
    private CategoryModel category;
    private LayoutModel layoutModel;
    /**
     * Must be non-null, because fetchProducts reads the source screen from it.
     */
    private Bundle requestBundle;
    /**
     * Chooses the out-of-stock setting in onSuccess and enables the home-screen fallback; empty
     * means neither applies.
     */
    private String sourceScreen = "";
    ProductCache productCache;
    private AppHelper prefs;
    /**
     * Base constructor for the search, collection, category and layout variants; it creates the
     * ProductCache that onFailure reads for layout requests.
     */
    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String page,
                           int messageWhat, boolean searchMode, Bundle bundleData) {
        replyMessenger = messenger;
        this.context = context;
        this.collectionHandle = collectionHandle;
        this.messageWhat = messageWhat;
        this.page = page;
        this.searchMode = searchMode;
        utility = Utility.getInstance(this.context);
        this.requestBundle = bundleData;
        productCache = new ProductCache(this.context);
        prefs = AppHelper.getInstance(this.context);
    }

    /**
     * Search variant whose keywords fetchProducts sends as the URL-encoded title parameter.
     */
    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String keywords, String page,
                           int messageWhat, boolean searchMode, Bundle bundleData) {
        this(messenger, context, collectionHandle, page, messageWhat, searchMode, bundleData);
        this.keywords = keywords;
    }

    /**
     * Only this constructor sets sortOrder, sortKey and productFilters. It leaves productCache
     * null, which is only read when layoutModel is set, and this constructor never sets it.
     */
    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String page,
                           int messageWhat, boolean searchMode, String sortOrder, String sortKey,
                           ArrayList<String> productFilters, Bundle bundleData) {
        replyMessenger = messenger;
        this.context = context;
        this.collectionHandle = collectionHandle;
        this.page = page;
        this.messageWhat = messageWhat;
        this.searchMode = searchMode;
        this.sortOrder = sortOrder;
        this.sortKey = sortKey;
        utility = Utility.getInstance(this.context);
        this.productFilters = productFilters;
        this.requestBundle = bundleData;
        prefs = AppHelper.getInstance(this.context);
    }

    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String page,
                           int messageWhat, Bundle bundle) {
        this(messenger, context, collectionHandle, page, messageWhat, false, bundle);
    }

    /**
     * Category mode: fetchProducts builds the URL from category.getTags() and uses page as a
     * product_id cursor.
     */
    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String page,
                           int messageWhat, CategoryModel category, Bundle bundle) {
        this(messenger, context, collectionHandle, page, messageWhat, false, bundle);
        this.category = category;
    }

    /**
     * Layout mode matters only in onFailure, where cached products for the layout id are served to
     * the listener.
     */
    public ProductListTask(Messenger messenger, Context context, String collectionHandle, String page,
                           int messageWhat, Bundle bundle, LayoutModel layout) {
        this(messenger, context, collectionHandle, page, messageWhat, false, bundle);
        this.layoutModel = layout;
    }

    public void fetchProducts() {
        // This object is the response handler, so HttpClient delivers the result to onSuccess or
        // onFailure.
        HttpClient client = new HttpClient(this);
        if(requestBundle.containsKey(context.getString(R.string.tag_analytics_macro_source_screen) )){
            sourceScreen = requestBundle.getString(context.getString(R.string.tag_analytics_macro_source_screen));
        }

        client.setCredentials(utility.getApp_api_key(), utility.getApp_token());
        String requestUrl = null;
        // Mode precedence: searchMode wins over category, category over collectionHandle, and all
        // products is the last case.
        if (searchMode) {
            requestUrl = utility.getURL(11);            // for getting all products
            if (!TextUtils.isEmpty(keywords)) {
                try {
                    // If encoding throws, the raw keywords are appended instead.
                    requestUrl = requestUrl + "?title=" + URLEncoder.encode(keywords, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    requestUrl = requestUrl + "?title=" + keywords;
                }
            }
            if (!TextUtils.isEmpty(page)) {
                // The separator depends on whether a title parameter was added, e.g. keywords
                // shoes and page 2 give ?title=shoes&page=2, while no keywords give ?page=2.
                requestUrl = requestUrl + (TextUtils.isEmpty(keywords) ? "?page=" : "&page=") + page;
            }
        }else if (category != null) {
            String productIds = category.getTags();
            if (productIds != null) {
                // The tags text is appended directly after the endpoint, and a set page becomes
                // the cursor, e.g. page 1234 adds &product_id=1234.
                requestUrl = utility.getURL(16);
                if (TextUtils.isEmpty(page)) {
                    requestUrl += productIds;
                } else {
                    requestUrl = requestUrl + productIds + "&product_id=" + page;
                }
            }
            Logger.log("Url", requestUrl);
        }else if (!TextUtils.isEmpty(collectionHandle)) {

            requestUrl = utility.getURL(3) + collectionHandle;
            if (!TextUtils.isEmpty(page)) {
                requestUrl = requestUrl + "&page=" + page;
            }
            // sortOrder reaches the server only in this collection branch.
            if (!TextUtils.isEmpty(sortOrder)) {
                requestUrl = requestUrl + "&order=" + sortOrder;
            }
        } else {
            requestUrl = utility.getURL(11);            // for getting all products
            if (!TextUtils.isEmpty(page)) {
                requestUrl = requestUrl + "?page=" + page;
            }
        }
        client.get(requestUrl);
    }

    /**
     * With a listener set, onSuccess also hands it the list and raw response, and onFailure
     * reports to it instead of running the home-screen fallback.
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        Logger.log("shopify", "Failed to get the products");
        Message message = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();
        bundle.putString(context.getString(R.string.status), "no_api_call");
        bundle.putBoolean("REQUEST_STATUS", false);
        bundle.putString(context.getResources().getString(R.string.message),
                context.getResources().getString(R.string.product_fetch_fail));
        if(!TextUtils.isEmpty(keywords)){
            bundle.putString(context.getString(R.string.keywords), keywords);
        }
        try {
            ProductJsonParser parser = new ProductJsonParser(context);
            ArrayList<ProductModel> featuredProductModels;
            if (listener != null) {
                // Products cached under the layout id are filtered by tags, and the layout limit
                // is lowered to the count found, e.g. limit 10 with 4 cached products becomes 4; a
                // null result sets the limit to 0. Finding cached JSON turns REQUEST_STATUS to
                // true.
                if(layoutModel != null) {
                    String layoutModelId = layoutModel.getId();
                    String productJson = productCache.getProductsJson(layoutModelId);
                    if (!TextUtils.isEmpty(productJson)) {
                        featuredProductModels = parser.filterProductsByTags(sourceScreen, productFilters, productJson);
                        layoutModel.setProductModel(featuredProductModels);
                        if (featuredProductModels == null) {
                            layoutModel.setLimit(0);
                        } else {
                            productCount = featuredProductModels.size();
                            if (layoutModel.getLimit() > productCount) {
                                layoutModel.setLimit(productCount);
                            }
                        }
                        bundle.putBoolean("REQUEST_STATUS", true);
                    }
                    bundle.putSerializable("layout_model", layoutModel);
                }
                message.setData(bundle);
                // The listener receives the same Message that is then also sent through
                // replyMessenger when one is set.
                listener.onTaskFailed(message);
            } else {
                // Without a listener, a failed first page of a home-screen collection is retried
                // once as all products while online. Clearing collectionHandle makes the retry
                // take the all-products branch. No page number is the first page.
                if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))){
                    if (!TextUtils.isEmpty(collectionHandle) && (TextUtils.isEmpty(page) || Integer.parseInt(page) < 2)) {
                        if(NetworkStatus.getInstance(context).isConnected()){
                            collectionHandle = "";
                            prefs.setLoadAllProducts(true);
                            fetchProducts();
                            return;

                        }
                    }
                }

                message.setData(bundle);
            }
            if(replyMessenger != null) {
                replyMessenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Always replies with REQUEST_STATUS true and the out-of-stock flag; the category and products
     * branches add the list and cursor. Any exception while parsing or sending runs onFailure with
     * an empty body and then reports the exception.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try {

            ArrayList<ProductModel> productModels;
            ProductJsonParser parser = new ProductJsonParser(context);
            String responseString = new String(body);
            String screenKey = "";
            if(!TextUtils.isEmpty(sourceScreen)){
                if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))){
                    screenKey = context.getString(R.string.show_out_of_stock_products_home);
                }else if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_search))){
                    screenKey = context.getString(R.string.show_out_of_stock_products_search);
                }else if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_plp))){
                    screenKey = context.getString(R.string.show_out_of_stock_products_plp);
                }
            }
            // Defaults to true, so out-of-stock products are shown when no screen key applies.
            boolean showOutOfStock = true;
            if(!TextUtils.isEmpty(screenKey)) {
                showOutOfStock = utility.showOutOfStockProducts(screenKey);
            }

            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);

            if (category != null) {
                // When the category has no tags, the reply carries only the status and
                // out-of-stock flag.
                if (category.getTags() != null) {
                    productModels = parser.parseProductArray(responseString);
                    // parseProductArray gives null for an empty page.
                    if (productModels == null) {
                        productModels = new ArrayList<>();
                    }
                    productCount = productModels.size();
                    // For a category, "TAG" carries the last product's id, which the next request
                    // uses as its cursor. An empty page keeps the cursor it was asked with.
                    collectionHandle = productCount > 0 ? productModels.get(productCount - 1).getProduct_id() : page;

                    bundle.putString("TAG", collectionHandle);

                    if (productCount > 0) {
                        bundle.putBoolean("products_end", false);
                    } else {
                        bundle.putBoolean("products_end", true);
                    }
                    bundle.putSerializable(context.getResources().getString(R.string.product_list), productModels);
                }
            } else {
                JSONObject jsonObject;
                JSONArray jsonProducts;
                jsonObject = new JSONObject(responseString);
                // A body whose products key is missing or null also gets a reply with only the
                // status and out-of-stock flag.
                if (!jsonObject.isNull("products")) {
                    jsonProducts = jsonObject.optJSONArray("products");

                    int listSize = jsonProducts.length();

                    if(!TextUtils.isEmpty(keywords)){
                        bundle.putString(context.getString(R.string.keywords), keywords);
                    }
                    // The home-screen retry applies only without a listener and only to a
                    // collection request: a first page with no products restarts fetchProducts for
                    // all products and sends nothing now, while any non-empty page or any page
                    // after the first is marked featured.
                    if(listener == null){
                        if(sourceScreen.equalsIgnoreCase(context.getString(R.string.source_screen_home))){
                            if (!TextUtils.isEmpty(collectionHandle)) {
                                int pageNumber = TextUtils.isEmpty(page) ? 1 : Integer.parseInt(page);
                                if(listSize > 0 || pageNumber > 1){
                                    bundle.putBoolean("is_featured_product", true);
                                }else {
                                    collectionHandle = "";
                                    prefs.setLoadAllProducts(true);
                                    fetchProducts();
                                    return;
                                }
                            }
                        }

                    }

                    // An empty page sends an empty list, not null.
                    productModels = new ArrayList<>();
                    if (listSize > 0) {
                        bundle.putBoolean("products_end", false);
                        // Products are parsed from the whole response and filtered by source
                        // screen and productFilters, so the list may hold fewer items than
                        // listSize.
                        productModels = parser.filterProductsByTags(sourceScreen, productFilters, responseString);
                    }else {
                        bundle.putBoolean("products_end", true);
                        // An empty page steps "TAG" back one page, e.g. an empty page "3" sends
                        // "2". No page number is the first page.
                        int nextPage = (TextUtils.isEmpty(page) ? 1 : Integer.parseInt(page)) - 1;
                        page = String.valueOf(nextPage);
                    }
                    bundle.putString("TAG", page); // only page number of shown products
                    if (!TextUtils.isEmpty(sortKey)) {
                        // Sorting runs on the client after filtering, and only when a sort key was
                        // given.
                        productModels = sortProducts(productModels);
                    }
                    // The listener gets the sorted list under list and the raw response under
                    // response before the Messenger reply is sent.
                    if (listener != null) {
                        LinkedHashMap<String, Object> hashMapToReturn = new LinkedHashMap<>();
                        hashMapToReturn.put("list", productModels);
                        hashMapToReturn.put("response", responseString);
                        listener.onTaskCompleted(hashMapToReturn);
                    }
                    bundle.putSerializable(context.getResources().getString(R.string.product_list), productModels);
                }
            }
            message.setData(bundle);
            if(replyMessenger != null) {
                replyMessenger.send(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onFailure sends its own failure reply and, for a home-screen collection, may start
            // the all-products retry.
            onFailure(0,null, "".getBytes(), null);
            new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Picks the first sort whose label sortKey contains, checking high-to-low price, low-to-high
     * price, discount and newest in that order, with RequestHandler doing the sorting. A key
     * matching none, or newest with a sortOrder set, returns the list in its received order.
     */
    private ArrayList<ProductModel> sortProducts(ArrayList<ProductModel> productModels) {
        RequestHandler sort = new RequestHandler(context);
        if (sortKey.contains(context.getString(R.string.high_to_low))) {
            productModels = sort.sortOnPrice(productModels, true);
        } else if (sortKey.contains(context.getString(R.string.low_to_high))) {
            productModels = sort.sortOnPrice(productModels, false);
        } else if (sortKey.contains(context.getString(R.string.Discount))) {
            productModels = sort.sortOnDiscount(productModels);
        } else if (sortKey.contains(context.getString(R.string.What_New))) {
            if (TextUtils.isEmpty(sortOrder)) {
                productModels = sort.sortOnCreatedDate(productModels);
            }
       }
        return productModels;
    }
}
