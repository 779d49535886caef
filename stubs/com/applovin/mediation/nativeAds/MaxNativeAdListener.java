/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public abstract class MaxNativeAdListener {
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
    }

    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
    }

    public void onNativeAdClicked(MaxAd ad) {
    }
}
