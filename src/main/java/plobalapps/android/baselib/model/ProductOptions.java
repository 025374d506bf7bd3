/*
 * Holds an option's name and its values, plus ids and a position that are set but not read back
 * here.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product option, or an option a variant selects.
 */
public class ProductOptions implements Serializable {

    private String options_id;
    private String product_id;
    private String name;
    private int position;
    /**
     * Kept as given, not copied, and null until set.
     */
    private ArrayList<String> values;

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }
}
