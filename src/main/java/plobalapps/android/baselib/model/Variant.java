/*
 * Holds one variant's prices, stock tracking, weight, tax, shipping, images and selected options.
 * Prices and weights are binary floats. RequestHandler reads price for the cheapest-variant sort
 * and total_discount for the largest-discount sort. Only some fields have getters; ids, sku,
 * barcode, dates, weight, tax and shipping are set and kept.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One variant of a product: price, stock tracking, options and images.
 */
public class Variant implements Serializable {

    private String title;
    private String variants_Id;
    private String product_id;
    private int position;
    private String sku;
    private String barcode;
    private String created_at;
    private String updated_at;
    /**
     * weight and weight_unit are kept as separate values, and no unit conversion happens here.
     */
    private float weight;
    private String weight_unit;
    /**
     * quantityCheck and quantity are separate fields; nothing here ties one to the other.
     */
    private boolean quantityCheck;
    private int quantity;
    private float original_price;
    /**
     * A float, so a price like 19.99 is held approximately; RequestHandler compares prices with
     * Float.compare.
     */
    private float price;
    /**
     * The largest of these across a product's variants decides the product's place in the discount
     * sort; values at or below 0 count as no discount there.
     */
    private float total_discount;
    private boolean taxable;
    private float productTax;
    private boolean shippingRequires;
    private float shippingCharges;
    /**
     * Both lists are stored as given, not copied, and are null until set.
     */
    private ArrayList<ImageInfo> imageInfoArrayList;
    private ArrayList<ProductOptions> optionList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public void setProductTax(float productTax) {
        this.productTax = productTax;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    public void setShippingCharges(float shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }
}
