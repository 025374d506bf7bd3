/*
 * Refreshes a locally stored wish list from the store and reports through a Messenger. The
 * constructor collects one product id per wish list item, and requestWishlist sends them in a GET
 * request. onSuccess passes the body to processResponse and then sends a status message with the
 * out-of-stock display setting. processResponse parses the returned products and caches their
 * JSON. It updates each local item in place, either with store data or by marking it unavailable,
 * saves the list to the shared data source and sends the parsed store items.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.database.ShopifyDBAdapter;
import ecommerce.plobalapps.shopify.parser.ProductJsonParser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.BaseDataSource;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.WishListItem;
import plobalapps.android.baselib.network.HttpClient;
import plobalapps.android.baselib.network.ResponseHandler;

public class WishListFetcher extends ResponseHandler {
    private int messageWhat;
    private Messenger messenger=null;
    private Context context = null;
    private ArrayList<String> productIds;
    private Utility utility;
    /**
     * The same items the caller passed in; processResponse changes them in place and saves them
     * back.
     */
    private ArrayList<WishListItem> wishListItems;

    public WishListFetcher(int what,Messenger messenger,Context context, ArrayList<WishListItem> wishListItems){
        this.messageWhat = what;
        this.messenger=messenger;
        this.context = context;
        utility=Utility.getInstance(this.context);
        productIds=new ArrayList<String>();
        // Every item must have a product; a null product throws a NullPointerException out of the
        // constructor.
        for(int i=0;i<wishListItems.size();i++){
            ProductModel product=wishListItems.get(i).getProduct();
            productIds.add(product.getProduct_id());
        }
        this.wishListItems=wishListItems;
    }


    public void requestWishlist(){
        HttpClient client = new HttpClient(this);
        client.setCredentials(utility.getApp_api_key(),utility.getApp_token());
        // Each id is followed by a comma, as in CartFetcher.
        String url=utility.getURL(18)+"?ids=";
        for(int i=0;i<productIds.size();i++){
            url=url+productIds.get(i)+",";
        }
        client.get(url);
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        Logger.log("shopify","Failed to get the wishlist response");
        Message message = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        message.setData(bundle);
        try {
            // A failed send is printed and reported; the receiver gets no other reply.
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReporter(context,e,AppGlobals.appData.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try{
            // This flag is sent in the status message under the
            // json_key_show_out_of_stock_products resource key.
            boolean showOutOfStock = utility.showOutOfStockProducts(context.getString(R.string.show_out_of_stock_products_account));
            String responseString=new String(body);

            // processResponse sends its own list message before the status message below.
            processResponse(responseString);
            Logger.log("Wishlist response", responseString);

            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();

            bundle.putBoolean(context.getString(R.string.json_key_show_out_of_stock_products),showOutOfStock);
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            messenger.send(message);

        }catch (Exception e){
            e.printStackTrace();
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void processResponse(String response){
        try{
            ArrayList<WishListItem> productsOnstore=parseWishList(response);
	        BaseDataSource baseDataSource=BaseDataSource.getInstance(context);
	        ShopifyDBAdapter shopifyDBAdapter=new ShopifyDBAdapter(context);
            // Caches the store JSON of each parsed product, from the last to the first.
            for(int i=productsOnstore.size()-1;i>=0;i--){
                shopifyDBAdapter.saveWishListProduct(productsOnstore.get(i).getProduct().getProduct_id(), productsOnstore.get(i).getProduct().getJsonObject());
            }
            for(int i=0;i<wishListItems.size();i++){
                WishListItem item=wishListItems.get(i);
                boolean foundOnStore = false;
                for(int j=0;j<productsOnstore.size();j++){
                    WishListItem itemOnstore=productsOnstore.get(j);
                    // Product ids are compared ignoring case, and the first store match wins.
                    if(item.getProduct().getProduct_id().equalsIgnoreCase(itemOnstore.getProduct().getProduct_id())){
                        foundOnStore=true;
                        // The local item takes the store's availability and product object, which
                        // replaces its stored product.
                        item.setIsAvailable_onStore(itemOnstore.isAvailable_onStore());
                        item.setProduct(itemOnstore.getProduct());
                        break;
                    }
                }
                // An item missing from the response is marked unavailable, and its cached JSON is
                // saved with published_at set to the string null. A JSON error here is only
                // printed, and the loop moves on to the next item.
                if(!foundOnStore){
                    item.setIsAvailable_onStore(false);
                    try{
                        ProductModel product=item.getProduct();
                        String product_json = product.getJsonObject();
                        JSONObject json= new JSONObject(product_json);
                        json.put("published_at", "null");
                        shopifyDBAdapter.saveWishListProduct(product.getProduct_id(), json.toString());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

	        // Saves every original item, whether it was found on the store or not.
	        baseDataSource.saveWishList(wishListItems);


            Message message = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                // Sends the parsed store items, not the updated wish list.
                bundle.putSerializable("list", productsOnstore);
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putBoolean("wishlistUpdated", true);
                bundle.putString("TAG", "list");
                message.setData(bundle);
                messenger.send(message);
        }catch(Exception e ){
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Parse the wish list items from the store response.
     *
     * @param responseString: The response string
     * @return Wishlist items if any else an empty list
     */
    private ArrayList<WishListItem> parseWishList(String responseString) {
        ArrayList<WishListItem> list = new ArrayList<WishListItem>();
        try {
            JSONObject responseObject = new JSONObject(responseString);
            // optJSONArray gives null when products is missing or is not an array, which leaves
            // the list empty.
            JSONArray productsJson = responseObject.optJSONArray("products");
            ProductJsonParser productJsonParser = new ProductJsonParser(context);
            if (productsJson != null && productsJson.length() > 0) {
                int length = productsJson.length();
                for (int i = 0; i < length; i++) {
                    JSONObject productObject = productsJson.getJSONObject(i);
                    // Products the parser returns as null are skipped.
                    WishListItem item = productJsonParser.parseWishListItem(productObject,true);
                    if(item!=null){
                        list.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response is printed and reported, and the items parsed so far are
            // returned.
            e.printStackTrace();
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return list;
    }
}
