/*
 * Holds one product as the screens use it: text fields, images, options, variants and stock flags.
 * Every field type is Serializable, which lets the whole product and its nested lists go into a
 * Bundle; a new field of a non-Serializable type would break that. Setters store lists as given,
 * so changes made through a returned list show up in the product.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Products of the store as the screens show them; travels in Bundles.
 */
public class ProductModel implements Serializable {

    private String title;
    /**
     * Text. sortProductsByIds matches it with equals against ids split from a comma-separated
     * string, so both must be spelled exactly alike.
     */
    private String product_id;
    private String vendor;
    private String description;
    /**
     * RequestHandler sorts newest first by comparing this text, so its format decides the order.
     */
    private String created_at;
    private String updated_at;
    private String published_at;
    /**
     * Kept as one string here, while CategoryModel keeps its tags as a list.
     */
    private String tags;
    private String productHandle;
    private String productURL;
    /**
     * A single image kept apart from imageInfoList; nothing here keeps the two in step.
     */
    private ImageInfo imageInfo;
    private ArrayList<ImageInfo> imageInfoList;
    private ArrayList<ProductOptions> optionList;
    /**
     * RequestHandler reads this list for price and discount sorting and treats null as no
     * variants.
     */
    private ArrayList<Variant> variantList;
    /**
     * False until setIsOutOfStock is called.
     */
    private boolean isOutOfStock;
    private boolean isAllDetailsAvailable;
    private String jsonObject;
    private String cursor;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
