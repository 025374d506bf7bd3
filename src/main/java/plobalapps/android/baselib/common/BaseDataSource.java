/*
 * Keeps the app's cart items, wishlist and stored cart products in one process-wide object.
 * getInstance creates it on first use and ignores its Context. The getters hand out the live
 * collections, so callers that change them change the shared state.
 */
package plobalapps.android.baselib.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import plobalapps.android.baselib.model.ShoppingCartItem;
import plobalapps.android.baselib.model.WishListItem;

/**
 * The app's local data: the cart that the screens fill, the wishlist and the stored cart products,
 * kept for the life of the process.
 */
public class BaseDataSource {

    private static BaseDataSource instance;

    /**
     * Final, so the cart list is the same object for the whole process and only ever changes in
     * place.
     */
    private final ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    /**
     * Not final: saveWishList swaps in a new list. A list fetched before the swap is then separate
     * from the one later getters return.
     */
    private ArrayList<WishListItem> wishList = new ArrayList<>();
    private HashMap<String, String> cartProducts = new HashMap<>();

    private BaseDataSource() {
    }

    public static synchronized BaseDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new BaseDataSource();
        }
        return instance;
    }

    public ArrayList<ShoppingCartItem> getCartItems() {
        return cartItems;
    }

    public ArrayList<WishListItem> getWishList() {
        return wishList;
    }

    public void saveWishList(ArrayList<WishListItem> wishList) {
        this.wishList = wishList;
    }

    /**
     * Product JSON by product id.
     */
    public HashMap<String, String> getCartProducts() {
        return cartProducts;
    }

    public void saveCartProducts(HashMap<String, String> cartProducts) {
        this.cartProducts = cartProducts;
    }
}
