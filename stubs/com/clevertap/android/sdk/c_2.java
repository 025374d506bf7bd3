// Stand-in for the analytics SDK's client: keeps the pushed profile and logs it.
package com.clevertap.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class c_2 {

    private static c_2 instance;
    private final Map<String, Object> profile = new HashMap<>();

    private c_2() {
    }

    /**
     * The one instance.
     */
    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    /**
     * Pushes a profile: merged into the kept profile and logged.
     */
    public synchronized void a(Map<String, Object> profileUpdate) {
        profile.putAll(profileUpdate);
        Log.i("Analytics", "profile push: " + profileUpdate);
    }

    /**
     * A copy of the kept profile.
     */
    public synchronized Map<String, Object> b() {
        return new HashMap<>(profile);
    }
}
