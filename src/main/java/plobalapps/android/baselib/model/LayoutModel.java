/*
 * Holds a home layout's id, its product limit and the products it shows.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home layout block and the products it shows.
 */
public class LayoutModel implements Serializable {

    private String id;
    private int limit;
    private ArrayList<ProductModel> productModel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // Stored as given; nothing here trims productModel to this limit.
        this.limit = limit;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    /**
     * The list is kept as given, not copied, and stays null until set.
     */
    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }
}
