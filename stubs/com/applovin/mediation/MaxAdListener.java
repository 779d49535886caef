/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
