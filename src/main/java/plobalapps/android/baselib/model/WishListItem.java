package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * A product on the wishlist and whether the store still offers it.
 */
public class WishListItem implements Serializable {

    private ProductModel product;
    private boolean isAvailable_onStore;

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public boolean isAvailable_onStore() {
        return isAvailable_onStore;
    }

    public void setIsAvailable_onStore(boolean isAvailable_onStore) {
        this.isAvailable_onStore = isAvailable_onStore;
    }
}
