/*
 * Holds one cart line: the full product, the chosen variant by both id and index, and a quantity.
 * It is Serializable so it can travel in a Bundle, and BaseDataSource keeps a list of these.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * One line of the local cart: a product's variant and its quantity.
 */
public class ShoppingCartItem implements Serializable {

    private ProductModel product;
    private String variant_id;
    /**
     * variant_id and variantIndex are set separately. Nothing here checks that they name the same
     * variant or that the index is in range.
     */
    private int variantIndex;
    private int quantity;

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Stored as given, with no bound check.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
