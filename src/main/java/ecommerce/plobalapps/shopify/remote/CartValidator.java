/*
 * Checks with the Shopify Buy SDK that each item in a locally stored cart still exists on the
 * store, and on success stores a rebuilt SDK Cart in SDKUtility.cart. validateCart collects the
 * product ids and asks SDKUtility for those products; the callback then either builds the cart or
 * reports an error. The result reaches the caller as a Message with the constructor's what code,
 * sent by replyWithCart or replyWithError. When the SDK key or app id is empty, no request is made
 * and the cart is reported valid with nothing stored.
 */
package ecommerce.plobalapps.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy.dataprovider.BuyClientError;
import com.shopify.buy.dataprovider.Callback;
import com.shopify.buy.model.Cart;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.common.AppGlobals;
import plobalapps.android.baselib.common.ExceptionReporter;
import plobalapps.android.baselib.common.Logger;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

public class CartValidator {

    /**
     * Sent as Message.what on every reply from this validator.
     */
    private int messageWhat;
    private Messenger messenger=null;
    private Context context=null;
    /**
     * List of cartItems that need to be validated
     */
    private ArrayList<ShoppingCartItem> cartItems;
    private SDKUtility sdkUtility;

    public CartValidator(int what, Messenger messenger, Context context, ArrayList<ShoppingCartItem> cartItems) {
            this.messageWhat = what;
            this.messenger = messenger;
            this.context = context;
            this.cartItems = cartItems;
            this.sdkUtility=SDKUtility.getInstance(this.context);
    }

    /**
     * Validate the cart by checking whether if each item in the cart is available on store or not.
     * If any item is not available, then return the validation failed message.
     */
    public void validateCart(){
        // Items whose product id is empty go into neither list. They are never checked and cannot
        // make validation fail.
        Utility utility=Utility.getInstance(context);
         if(!TextUtils.isEmpty(utility.get_Sdk_api_key())&&!TextUtils.isEmpty(utility.get_Sdk_App_ID())){
      		final List<Long> productIds = new ArrayList<>();
	        final ArrayList<ShoppingCartItem> validItems=new ArrayList<>();
	        for (int i = 0; i < cartItems.size(); i++) {
	        	ShoppingCartItem item=cartItems.get(i);
	            ProductModel product = item.getProduct();
	            if(!TextUtils.isEmpty(product.getProduct_id())){
	                // parseLong throws on a non-numeric id. Nothing here catches it, so
	                // validateCart ends before any request is sent.
	                productIds.add(Long.parseLong(product.getProduct_id()));
	                validItems.add(item);
	            }
	        }


	        // validItems and productIds are filled in the same order. Both are final so the
	        // anonymous callback can read them.
	        sdkUtility.getProducts(productIds, new Callback() {
                @Override
                public void success(Object o) {
                    buildCart((List<Product>) o);
                }

                @Override
                public void failure(BuyClientError error) {
                    // Stays -1 when error is null, and replyWithError turns -1 into the
                    // check-internet message.
                    int errorType = -1;
	                try {
	                    if(error!=null){
	                        errorType = error.getType();
	                        Logger.log("Login fail", error.getRetrofitErrorBody());
	                    }
	                    replyWithError(errorType);
	                } catch (Exception e) {
	                    new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
	                }
                }

                /**
                 * Build the user cart from the products fetched from server.
                 */
                public void buildCart(List<Product> products) {
                    // For each valid item it scans the fetched products for the one with the same
                    // id, and sets index once a variant of that product has been added. One item
                    // with no matching product and variant sets allSuccess to false and stops the
                    // loop, so the whole cart fails.
                    try {
                        final Cart myCart = new Cart();

                        boolean allSuccess = true;
                        for (int i = 0; i < validItems.size(); i++) {
                            int index = -1;
                            for (int j = 0; j < products.size(); j++) {
                                Product product = products.get(j);
                                ShoppingCartItem item = validItems.get(i);
                                ProductModel cartProduct = item.getProduct();
                                if (product.getProductId().equals(Long.parseLong(cartProduct.getProduct_id()))) {
                                    int variantIndex = item.getVariantIndex();
                                    int quantity = item.getQuantity();
                                    // The stored variantIndex is tried first, when it is inside
                                    // the variant list.
                                    ProductVariant productVariant = variantIndex < product.getVariants().size() ? product.getVariants().get(variantIndex) : null;
                                    // Throws on a non-numeric variant id. The catch below reports
                                    // it, and no reply is sent.
                                    long itemVariantId = Long.parseLong(item.getVariant_id());
                                    // If the stored index is past the end, or the variant there has
                                    // another id, all variants of the product are scanned by id.
                                    if (productVariant != null && itemVariantId==productVariant.getId()) {
                                        myCart.addVariant(productVariant);
                                        myCart.setVariantQuantity(productVariant, quantity);
                                        index = j;
                                        // A match at the stored index leaves the product loop.
                                        break;
                                    } else {
                                        // fetch the index again matching with id
                                        for (int k = 0; k < product.getVariants().size(); k++) {
                                            productVariant = product.getVariants().get(k);
                                            if (itemVariantId==productVariant.getId()) {
                                                myCart.addVariant(productVariant);
                                                myCart.setVariantQuantity(productVariant, quantity);
                                                index = j;
                                                // A match found by the id scan leaves only the
                                                // variant loop, so later products in the list are
                                                // still compared with this item.
                                                break;
                                            }
                                        }

                                    }
                                }
                            }
                            if (index == -1) {
                                allSuccess = false;
                                break;
                            }
                        }
                        // A cart with no valid items also fails: the loop never runs, getSize is
                        // 0, and -4000 is sent.
                        if (allSuccess&&myCart.getSize()>0) {
                            replyWithCart(myCart);
	                    } else {
                            // Any code other than -1 makes replyWithError use the
                            // validation-failed text.
                            replyWithError(-4000);
	                    }
                    } catch(Exception e) {
                        new ExceptionReporter(context, e, AppGlobals.appData.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            });
	        } else {
		        // Without SDK credentials the cart is reported valid, and SDKUtility.cart is left
		        // unchanged.
		        replyWithCart(null);
            }
    }

    /**
     * Reply with the valid cart
     */
    private void replyWithCart(Cart cart){
        try {
            Message message = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                if (cart != null){
                    SDKUtility.cart = cart;
                }
                try{
                    bundle.putBoolean("REQUEST_STATUS", true);
                   bundle.putString("TAG", context.getResources().getString(R.string.validate));
                    bundle.putString(context.getResources().getString(R.string.cartValid), "true");
                    message.setData(bundle);
                    messenger.send(message);
            }catch(Exception e){
                new ExceptionReporter(context,e,AppGlobals.appData.getApp_id(),"",this.getClass().getSimpleName()).execute();
            }
        } catch (Exception e) {
            new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Picks the check_internet text for -1 and the cart_valiaton_failed text for any other code.
     * The text goes under the message resource key with REQUEST_STATUS false.
     */
    private void replyWithError(int errorType) {
        try {
            Logger.log("appdebug", "Failed to login");
            Message message = Message.obtain(null, messageWhat);
                Bundle bundle = new Bundle();
                String errorMsg="";
                try{
                    if (errorType == -1) {
                        errorMsg=context.getResources().getString(R.string.check_internet);
                    }else{
                        errorMsg=context.getResources().getString(R.string.cart_valiaton_failed);
                    }
                }catch(Exception e){
                    // If loading the first string throws, this fallback lookup is tried. If it
                    // throws too, the outer catch reports it and nothing is sent.
                    errorMsg=context.getResources().getString(R.string.cart_valiaton_failed);
                }

                bundle.putString("TAG", context.getResources().getString(R.string.validate));
                bundle.putString(context.getResources().getString(R.string.message), errorMsg);
                bundle.putBoolean("REQUEST_STATUS", false);
                message.setData(bundle);
                messenger.send(message);
            } catch (Exception e) {
                new ExceptionReporter(context, e,AppGlobals.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }

    }
}
