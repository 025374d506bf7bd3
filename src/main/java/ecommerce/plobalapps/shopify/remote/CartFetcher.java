/*
 * Checks the products in a cart against their current data on the store and reports back through a
 * Messenger. requestCartProducts sends a GET request with the product ids, and the HTTP client
 * then calls onSuccess or onFailure on this handler. On success, processCart keeps each returned
 * variant whose id is already in the local cart and caches that product's JSON in the Shopify
 * database. It then copies the cache into the shared data source and sends the rebuilt item list.
 * buildCartItem decides from each variant's inventory fields whether its item is kept, and every
 * reply carries the what code given to the constructor.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.database.ShopifyDBAdapter;
import ecommerce.plobalapps.shopify.parser.ProductJsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.BaseDataSource;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.network.HttpClient;
import plobalapps.android.baselib.network.ResponseHandler;

/**
 * Each instance serves one request: it is the response handler for its own HttpClient and holds
 * the target that all replies go to.
 */
public class CartFetcher extends ResponseHandler {
    /**
     * Sent as Message.what on every reply, so the receiver can tell which request a reply belongs
     * to.
     */
    private int messageWhat;
    private Messenger messenger = null;
    private Context context = null;
    /**
     * Product ids placed in the ids query parameter, in the order given.
     */
    private ArrayList<String> productIds;
    private Utility utility;

    public CartFetcher(int what,Messenger messenger,Context context,ArrayList<String> productIds) {
        this.messageWhat = what;
        this.messenger=messenger;
        this.context = context;
        this.productIds=productIds;
        utility=Utility.getInstance(this.context);
    }
    /**
     * Appends each id followed by a comma, so ids a and b give ?ids=a,b, and an empty list gives
     * an empty ids value. The result comes back through onSuccess or onFailure, because the client
     * was built with this handler.
     */
    public void requestCartProducts() {
        HttpClient client = new HttpClient(this);
        client.setCredentials(utility.getApp_api_key(),utility.getApp_token());
        String url=utility.getURL(18)+"?ids=";
        for(int i=0;i<productIds.size();i++) {
            url=url+productIds.get(i)+",";
        }
        client.get(url);
    }
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable throwable) {
        // Replies with REQUEST_STATUS false and no list. A RemoteException from the send is
        // printed and reported, not rethrown.
        Logger.log("shopify","Failed to get the cart response");
        Message message = Message.obtain(null, messageWhat);
        Bundle bundle = new Bundle();

        bundle.putString("TAG", context.getString(R.string.list));
        bundle.putBoolean("REQUEST_STATUS", false);
        bundle.putString("TAG", "list");
        message.setData(bundle);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            new ExceptionReporter(context,e,AppGlobals.appData.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
        try{
            // Decodes the body with the platform default charset.
            String responseString = new String(body);

            // processCart sends its own message with the list first, so the receiver gets two
            // messages for one success. The second carries only REQUEST_STATUS true.
            processCart(responseString);
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            messenger.send(message);
        }catch (Exception e){
            e.printStackTrace();
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Works in three steps: it indexes the local cart by variant id, walks every variant of every
     * returned product and keeps those whose id is in that index, and then saves and sends the
     * result.
     */
    private void processCart(String response){
        try{
	        BaseDataSource baseDataSource=BaseDataSource.getInstance(context);
	        ShopifyDBAdapter shopifyDBAdapter=new ShopifyDBAdapter(context);
            ArrayList<ShoppingCartItem> cartItems=baseDataSource.getCartItems();
            // Maps each variant id to its cart quantity, but only the key set is read below. If a
            // variant id appears twice, the later item's quantity is kept.
            HashMap<String,Integer> cartVariantQuantities=new HashMap<String,Integer>();
            if(cartItems!=null&&cartItems.size()>0){
                for(int i=0;i<cartItems.size();i++){
                    cartVariantQuantities.put(cartItems.get(i).getVariant_id(), cartItems.get(i).getQuantity());
                }
            }
            ArrayList<ShoppingCartItem> cartItemsFromStore= new ArrayList<ShoppingCartItem>();
            // An empty response skips parsing, so an empty list is still sent with REQUEST_STATUS
            // true.
            if(!TextUtils.isEmpty(response)) {
                JSONObject productsJson = new JSONObject(response);
                JSONArray productsArray = productsJson.getJSONArray("products");
                for (int i = 0; i < productsArray.length(); i++) {
                    JSONObject productObject = productsArray.getJSONObject(i);
                    // Products without a variants array add nothing.
                    if(!productObject.isNull("variants")) {
                        JSONArray variantsArray = productObject.getJSONArray("variants");
                        for (int j = 0; j < variantsArray.length(); j++) {
                            JSONObject variant = variantsArray.getJSONObject(j);
                            String variantId = "";
                            if(!variant.isNull("id")){
                                variantId=variant.optString("id");
                            }
                            int inventoryQuantity=0;
                            if(!variant.isNull("inventory_quantity")){
                                // The value is read as a string and parsed. A non-integer throws,
                                // which ends the whole method, so no list message is sent.
                                inventoryQuantity=Integer.parseInt(variant.optString("inventory_quantity"));
                            }
                            if(cartVariantQuantities.containsKey(variantId)) {
                                // The product JSON is saved once for each matching variant, so a
                                // product with two cart variants is saved twice under the same
                                // product id.
                                shopifyDBAdapter.saveCartProduct(productObject.getString("id"), productObject.toString());
                                // buildCartItem returns null for an out-of-stock variant under a
                                // deny policy. It can also return an item without a product if
                                // parsing threw. Both cases are dropped here.
                                ShoppingCartItem item = buildCartItem(productObject, variant);
                                                                if(item!=null&&item.getProduct()!=null){
                                    item.setVariant_id(variantId);
                                    // Stores the variant's position in the returned array;
                                    // CartValidator tries this index first when it matches
                                    // variants.
                                    item.setVariantIndex(j);
                                    // Quantity is set to the store's inventory_quantity for the
                                    // variant, or 0 when that field is null or absent.
                                    item.setQuantity(inventoryQuantity);
                                    cartItemsFromStore.add(item);
                                }
                            }
                        }
                    }
                }
            }
            // Copies every cart product cached in the Shopify database into the shared data
            // source, not only those in this response.
            baseDataSource.saveCartProducts(shopifyDBAdapter.getCartProducts());

            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            // The list goes in as a Serializable ArrayList under the key list.
            bundle.putSerializable("list", cartItemsFromStore);
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", context.getString(R.string.list));
            message.setData(bundle);
            messenger.send(message);
        }catch(Exception e ){
            // A parse or send error is only reported, so the receiver then gets just the status
            // message from onSuccess.
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }
    /**
     * Returns null only when inventory_management equals Shopify (any case), inventory_policy
     * equals deny and inventory_quantity is below 1. For example, deny with quantity 0 gives null,
     * and deny with quantity 3 gives an item with a product. In every other case the product is
     * parsed and attached. If an exception is thrown, the item is returned with whatever product
     * was set, which may be none.
     */
    private ShoppingCartItem buildCartItem(JSONObject productObject, JSONObject variantJson){
        ShoppingCartItem item=new ShoppingCartItem();
        ProductModel product=null;
        ProductJsonParser productParser=new ProductJsonParser(context);
        try{
            String inventory_management="";
            if(variantJson.has("inventory_management")){
                inventory_management=variantJson.getString("inventory_management");
            }
            if(!TextUtils.isEmpty(inventory_management)){
                if(inventory_management.equalsIgnoreCase("Shopify")){
                    /**
                     * Inventory management is managed by shopify
                     * so we check whether or not we should displat the variant when its out of stock
                     * if at all its out of stock
                     */
                    String inventory_policy="";
                    if(!variantJson.isNull("inventory_policy")){
                        inventory_policy=variantJson.optString("inventory_policy");
                    }
                    // Any other policy, including a missing one, keeps the variant whatever its
                    // stock.
                    if(inventory_policy.equalsIgnoreCase("deny")){
                        /**
                         * Inventory policy is deny, that means we should not show the variant if it's out of stock
                         */
                        int inventoryQuantity=0;
                        if(!variantJson.isNull("inventory_quantity")){
                            inventoryQuantity=Integer.parseInt(variantJson.optString("inventory_quantity"));
                        }
                        if(inventoryQuantity<1){
                            item=null;
                        }else{
                            product=productParser.parseProduct(productObject,this.context.getString(R.string.source_screen_other));
                            item.setProduct(product);
                        }
                    }else{
                        //inventory policy is set to continue, thats applies to out of stock products
                        product=productParser.parseProduct(productObject,this.context.getString(R.string.source_screen_other));
                        item.setProduct(product);
                    }
                }else{
                    // inventory management is managed by some other service but not by shopify
                    product=productParser.parseProduct(productObject,this.context.getString(R.string.source_screen_other));
                    item.setProduct(product);
                }
            }else{
                //by default inventory is not managed by any inventory service.
                product=productParser.parseProduct(productObject,this.context.getString(R.string.source_screen_other));
                item.setProduct(product);
            }

        }catch(Exception e){
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return item;
    }
}
