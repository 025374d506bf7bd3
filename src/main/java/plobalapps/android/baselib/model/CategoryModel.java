/*
 * Holds one category with its tags, sort order and image. getTags turns the tag list into the text
 * that the tagged-products URL takes; the other fields are mostly set and kept.
 */
package plobalapps.android.baselib.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A category of products, opened from a banner. Its products are those that carry all of its tags.
 */
public class CategoryModel implements Serializable {

    private String category_id;
    private String category_name;
    private String published_at;
    /**
     * Stored as text and returned unchanged; nothing here checks its value.
     */
    private String sortOrder;
    private int position;
    private boolean isAvailable;
    private ImageInfo imageInfo;
    /**
     * The list is kept as given, not copied, so later changes the caller makes to it show up in
     * getTags.
     */
    private ArrayList<String> tagsForCategory;

    /**
     * The tags in the form the tagged-products URL takes, joined by "+" as in the banner URL, so
     * ["red", "blue"] gives "red+blue". Null when the category has no tags.
     */
    public String getTags() {
        // A null list and an empty list both give null, so callers must check before appending the
        // result to a URL.
        if (tagsForCategory == null || tagsForCategory.isEmpty()) {
            return null;
        }
        return TextUtils.join("+", tagsForCategory);
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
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
}
