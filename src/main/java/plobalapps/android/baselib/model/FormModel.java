/*
 * Holds one form field's id and the value the user entered, as two plain strings that can travel
 * serialized.
 */
package plobalapps.android.baselib.model;

import java.io.Serializable;

/**
 * One field of a form the user filled in, by its id.
 */
public class FormModel implements Serializable {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
