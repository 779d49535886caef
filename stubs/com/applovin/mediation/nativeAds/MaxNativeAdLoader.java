/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private final Map<MaxAd, MaxNativeAdView> rendered = new HashMap<>();

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        this.revenueListener = listener;
    }

    /**
     * Loads into a plain template of its own.
     */
    public void loadAd() {
        LinearLayout template = new LinearLayout(context);
        template.setOrientation(LinearLayout.VERTICAL);
        template.setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setId(1);
        template.addView(title);
        FrameLayout media = new FrameLayout(context);
        media.setId(2);
        template.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button action = new Button(context);
        action.setId(3);
        template.addView(action);
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(template)
                .setTitleTextViewId(1).setMediaContentViewGroupId(2).setCallToActionButtonId(3).build();
        loadAd(new MaxNativeAdView(binder, context));
    }

    public void loadAd(final MaxNativeAdView view) {
        // Unlike the MAX SDK, which fetches the ad from the network, the stub builds the ad
        // locally, and whether the load fails rests only on MaxError.forUnitId for this loader's
        // unit id.
        handler.post(() -> {
            MaxError error = MaxError.forUnitId(adUnitId);
            if (error != null) {
                listener.onNativeAdLoadFailed(adUnitId, error);
                return;
            }
            final MaxAd ad = new MaxAd(adUnitId, MaxAdFormat.NATIVE);
            rendered.put(ad, view);
            view.render(ad, () -> listener.onNativeAdClicked(ad), () -> {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            });
            listener.onNativeAdLoaded(view, ad);
        });
    }

    /**
     * Releases an ad that this loader loaded: its view is emptied.
     */
    public void destroy(MaxAd ad) {
        MaxNativeAdView view = rendered.remove(ad);
        if (view != null) {
            view.removeAllViews();
        }
    }

    /**
     * Drops a load that has not answered yet.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
