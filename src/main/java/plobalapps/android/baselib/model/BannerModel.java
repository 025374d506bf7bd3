/*
 * Holds one home banner as loaded: its ids, name, URL, type, publish time, position, availability,
 * image and category. Only the URL, type, position and category can be read back; the other fields
 * are set and kept. Every field type is Serializable, which is needed for the banner to travel in
 * a Bundle.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * A home banner and the category it opens.
 */
public class BannerModel implements Serializable {

    private String banner_id;
    private String parent_id;
    private String banner_name;
    private String banner_url;
    private String type_of_banner;
    private String published_at;
    /**
     * A plain int, so it is 0 when never set.
     */
    private int position;
    private boolean isAvailable;
    private ImageInfo imageInfo;
    /**
     * Null until setCategoryModel is called, so callers must check it before reading the
     * category's tags.
     */
    private CategoryModel categoryModel;

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }
}
