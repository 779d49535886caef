/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        configuration = new AppLovinSdkConfiguration(context);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }
}
