package ecommerce.plobalapps.shopify.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.StoreTestCase;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.model.ShoppingCartItem;

import standin.StoreServer;

public class CartValidatorTest extends StoreTestCase {

    private static ShoppingCartItem item(String productId, String variantId, int variantIndex, int quantity) {
        ProductModel product = new ProductModel();
        product.setProduct_id(productId);
        ShoppingCartItem item = new ShoppingCartItem();
        item.setProduct(product);
        item.setVariant_id(variantId);
        item.setVariantIndex(variantIndex);
        item.setQuantity(quantity);
        return item;
    }

    private Bundle validate(ShoppingCartItem... items) throws InterruptedException {
        ArrayList<ShoppingCartItem> cart = new ArrayList<>();
        for (ShoppingCartItem item : items) {
            cart.add(item);
        }
        replies.clear();
        new CartValidator(7, messenger, context, cart).validateCart();
        awaitReplies(1);
        assertEquals(Integer.valueOf(7), replyCodes.get(replyCodes.size() - 1));
        return replies.get(0);
    }

    @Test
    public void validateCartBuildsTheCartFromTheStoreVariants() throws Exception {
        SDKUtility.cart = null;
        // Variant 1002 is at index 1, not 0, and 1007's stored index 3 is past the end of its
        // product's variants: the validator finds both by id.
        Bundle reply = validate(item("101", "1002", 0, 2), item("105", "1007", 3, 1));

        assertTrue(reply.getBoolean("REQUEST_STATUS"));
        assertEquals("validate", reply.getString("TAG"));
        assertEquals("true", reply.getString(context.getString(R.string.cartValid)));
        assertEquals(3, SDKUtility.cart.getSize());
    }

    @Test
    public void validateCartFailsForAVariantGoneOrAnUnreachableStore() throws Exception {
        String message = context.getString(R.string.message);
        // The first item is good; the gone second one fails the whole cart.
        Bundle gone = validate(item("101", "1001", 0, 1), item("101", "9999", 0, 1));
        assertFalse(gone.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.cart_valiaton_failed), gone.getString(message));
        assertNull(gone.getString(context.getString(R.string.cartValid)));

        StoreServer stopped = StoreServer.start(new File("stubs/store.json"));
        stopped.stop();
        writeSettings(stopped.domain(), "sample-api-key");
        Bundle offline = validate(item("101", "1001", 0, 1));
        assertFalse(offline.getBoolean("REQUEST_STATUS"));
        assertEquals(context.getString(R.string.check_internet), offline.getString(message));
    }
}
