/*
 * Holds one image's ids, position, source URL and timestamps; only the image id and src can be
 * read back.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * An image of a product, a variant, a banner or a category.
 */
public class ImageInfo implements Serializable {

    private String id;
    /**
     * id and imageId are separate fields with separate setters, and nothing here keeps them equal.
     */
    private String imageId;
    private int position;
    private String src;
    private String created_at;
    private String updated_at;

    public void setId(String id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSrc() {
        return src;
    }

    /**
     * src is the only image field that the Storefront product query selects.
     */
    public void setSrc(String src) {
        this.src = src;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
}
