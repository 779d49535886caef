/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

/**
 * Holds the host's ad layout (given by the binder) and fills its bound views with an ad.
 */
public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private Runnable impression;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        addView(binder.mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The stub writes fixed placeholder text, colours and an Install label into whichever bound
     * views exist, instead of the ad's own assets; an id that finds no view is skipped.
     */
    void render(MaxAd ad, Runnable onClick, Runnable onImpression) {
        impression = onImpression;
        View main = binder.mainView;
        TextView title = main.findViewById(binder.titleTextViewId);
        if (title != null) {
            title.setText("Native ad " + ad.getAdUnitId());
        }
        TextView body = main.findViewById(binder.bodyTextViewId);
        if (body != null) {
            body.setText("An ad from " + ad.getNetworkName());
        }
        ImageView icon = main.findViewById(binder.iconImageViewId);
        if (icon != null) {
            icon.setBackgroundColor(Color.rgb(230, 120, 30));
        }
        ViewGroup media = main.findViewById(binder.mediaContentViewGroupId);
        if (media != null) {
            View picture = new View(getContext());
            picture.setBackgroundColor(Color.rgb(60, 140, 200));
            media.removeAllViews();
            media.addView(picture, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        TextView action = main.findViewById(binder.callToActionButtonId);
        if (action != null) {
            action.setText("Install");
            action.setOnClickListener(v -> onClick.run());
        }
    }

    /**
     * An impression pays once, when the ad is first put on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (impression != null) {
            Runnable paid = impression;
            impression = null;
            paid.run();
        }
    }
}
