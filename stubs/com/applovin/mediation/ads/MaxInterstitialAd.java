/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    public void loadAd() {
        // Answers on a later main-looper turn without any network request; the real SDK fetches
        // the ad over the network.
        handler.post(() -> {
            MaxError error = MaxError.forUnitId(adUnitId);
            if (error != null) {
                listener.onAdLoadFailed(adUnitId, error);
                return;
            }
            loadedAd = new MaxAd(adUnitId, MaxAdFormat.INTERSTITIAL);
            listener.onAdLoaded(loadedAd);
        });
    }

    /**
     * Puts up a full-screen placeholder over the activity; its close button hides it. An ad is
     * shown once.
     */
    public void showAd() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        final FrameLayout screen = new FrameLayout(activity);
        screen.setBackgroundColor(Color.rgb(40, 60, 110));
        TextView body = new TextView(activity);
        body.setText("Interstitial ad " + adUnitId);
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onAdClicked(ad));
        screen.addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            ((ViewGroup) screen.getParent()).removeView(screen);
            listener.onAdHidden(ad);
        });
        screen.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // Draws the ad into the caller's activity; the real SDK shows interstitials in its own
        // full-screen activity.
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /**
     * Drops a load that has not answered yet and the loaded ad.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loadedAd = null;
    }
}
