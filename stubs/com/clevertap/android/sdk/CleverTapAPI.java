// Stand-in for the analytics SDK's client: keeps the pushed profile and logs it.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CleverTapAPI {

    private static CleverTapAPI instance;
    private final Map<String, Object> profile = new HashMap<>();

    private CleverTapAPI() {
    }

    /**
     * The one instance.
     */
    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /**
     * Pushes a profile: merged into the kept profile and logged.
     */
    public synchronized void pushProfile(Map<String, Object> profileUpdate) {
        // The stub only keeps the profile in memory and logs it; CleverTap's SDK also sends the
        // profile to its servers.
        profile.putAll(profileUpdate);
        Log.i("Analytics", "profile push: " + profileUpdate);
    }

    /**
     * A value of the kept profile.
     */
    public synchronized Object getProperty(String name) {
        return profile.get(name);
    }
}
