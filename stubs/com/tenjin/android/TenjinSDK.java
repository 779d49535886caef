/*
 * Stand-in for the Tenjin attribution SDK, which no package registry serves: it has only the
 * members that TenjinPlug calls, and it logs what it is asked instead of reaching the service.
 */
package com.tenjin.android;

import android.app.Activity;
import android.util.Log;

public class TenjinSDK {
    private static final String TAG = "TenjinSDK";

    public enum AppStoreType {
        googleplay
    }

    private static TenjinSDK instance;
    private final String apiKey;
    private final String packageName;

    private TenjinSDK(Activity activity, String apiKey) {
        this.apiKey = apiKey;
        this.packageName = activity.getPackageName();
    }

    public static synchronized TenjinSDK getInstance(Activity activity, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new TenjinSDK(activity, apiKey);
        }
        return instance;
    }

    public void connect() {
        Log.d(TAG, "connect: " + packageName + " with key " + apiKey);
    }

    public void setAppStore(AppStoreType type) {
        Log.d(TAG, "app store: " + type);
    }
}
