/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.sdk;

import android.content.Context;

import java.util.Locale;

public class AppLovinSdkConfiguration {
    private final String countryCode;

    AppLovinSdkConfiguration(Context context) {
        countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry().toLowerCase(Locale.US);
    }

    /**
     * The country of the device's locale, lower case.
     */
    public String getCountryCode() {
        return countryCode;
    }
}
