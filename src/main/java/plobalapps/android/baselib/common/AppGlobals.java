/*
 * Holds one static AppData object whose app id every screen can read and set.
 */
package plobalapps.android.baselib.common;

import java.io.Serializable;

/**
 * Values the app shares across its screens. appData is never null; the app sets its id at start.
 */
public class AppGlobals {

    /**
     * Static and mutable, so a setApp_id call from any screen is seen by all of them. Serializable
     * lets AppData travel in a Bundle.
     */
    public static AppData appData = new AppData();

    public static class AppData implements Serializable {

        private String app_id = "";

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }
    }
}
