/*
 * Loads and shows one AppLovin MAX interstitial at a time and reports each SDK callback to the
 * base class hooks. The hooks are onLoad, onShow, onHide, onAdClick and onAdRevenue, and most of
 * them receive an event built from the MaxAd. doLoad must run before doShow, because doShow calls
 * showAd on the ad object that only doLoad creates. Successful and failed loads or displays go to
 * the same hook and are told apart by the boolean flag.
 */
package com.lanmera.sdk.plug.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.lanmera.sdk.sdk.XASdk;

public class IntersVideoAd extends MaxAdInst {

    /**
     * Null until the first doLoad; replaced on every later load.
     */
    private MaxInterstitialAd ad;


    @Override
    protected void doInit() {
        super.doInit();

    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        Log.d("XASDK-ctl","IntersVideoAd load id : "+id);
        // Each load destroys and replaces any earlier ad object. The listeners are attached before
        // loadAd so that no callback is missed.
        if (ad != null) {
            ad.destroy();
        }
        ad = new MaxInterstitialAd(id, XASdk.Inst().getActivity());
        ad.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                onLoad(true, genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdLoaded: "+genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdLoaded: "+maxAd.getRevenue());
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                onShow(true, genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdDisplayed: "+genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdDisplayed: "+maxAd.getRevenue());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                onHide();
                Log.d("ad_revenue", "onAdHidden: "+genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdHidden: "+maxAd.getRevenue());
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                onAdClick(genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdClicked: "+genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdClicked: "+maxAd.getRevenue());
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // A failed load has no MaxAd, so the event is built only from the error message.
                onLoad(false, genErrorEvent(maxError.getMessage()));
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                onShow(false, genMaxErrorEvent(maxAd,maxError.getMessage()));
            }
        });
        // Revenue comes through its own listener, and the raw MaxAd is handed to onAdRevenue.
        ad.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                onAdRevenue(maxAd);
                Log.d("ad_revenue", "onAdRevenuePaid: "+genMaxEvent(maxAd));
                Log.d("ad_revenue", "onAdRevenuePaid: "+maxAd.getRevenue());
            }
        });
        ad.loadAd();
    }

    @Override
    protected void doShow() {
        super.doShow();
        ad.showAd();
    }

    @Override
    protected void doHide() {
        super.doHide();
        // The interstitial itself is not closed here; only the same onHide hook used by onAdHidden
        // is called.
        onHide();
    }

    @Override
    protected void doTick() {
        super.doTick();
    }
}
