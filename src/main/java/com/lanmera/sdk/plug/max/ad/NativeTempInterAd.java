/*
 * Shows a MAX native ad inside a template layout found by resource name at runtime. doInit
 * inflates the template once and wires its close view to hide(). doLoad replaces the loader and
 * calls loadAd with no view, so the listener receives a view built by MAX. doShow reports a failed
 * show when no view has loaded; otherwise it adds the template to the activity with the ad view in
 * its content slot. doHide detaches the template, and clicks set isClick for InterAdClickClose.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkAD;

public class NativeTempInterAd extends MaxAdInst {


    private ViewGroup nativeTemplateView;
    private ViewGroup nativeTemplateContent;
    private MaxNativeAdView mNativeAdView;
    private MaxAd nativeAd;
    private MaxNativeAdLoader adLoader;
    private boolean isClick;

    @Override
    protected void doInit(){
        super.doInit();
        Activity activity = XASdk.Inst().getActivity();
        String layoutName = "activity_inter_template_native";
        String packageName = activity.getPackageName();
        // getIdentifier resolves the layout and ids by name in the app's package, so they need not
        // be known at compile time.
        int layoutId = activity.getResources().getIdentifier(layoutName,"layout",packageName);

        String templateContentName ="native_inter_template_content";
        int templateContentId  = activity.getResources().getIdentifier(templateContentName,"id",packageName);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        nativeTemplateView = (ViewGroup) layoutInflater.inflate(layoutId,null);
        nativeTemplateContent = nativeTemplateView.findViewById(templateContentId);

        int closeId = activity.getResources().getIdentifier("xa_native_inters_template_close","id",packageName);
        View closeBtn = nativeTemplateView.findViewById(closeId);
        // The close view calls hide() directly, with no click or control check.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        releaseNative(adLoader, nativeAd);
        adLoader = new MaxNativeAdLoader(id, XASdk.Inst().getActivity());
        adLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad)
            {
                mNativeAdView = nativeAdView;
                nativeAd = ad;
                onLoad(true,genMaxEvent(ad));
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error)
            {
                onLoad(false,genErrorEvent(error.getMessage()));
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad)
            {
                onAdClick(genMaxEvent(ad));
                isClick = true;
            }
        });
        adLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        // loadAd is called without a view, unlike a bound layout, so onNativeAdLoaded supplies the
        // view MAX built.
        adLoader.loadAd();
    }




    @Override
    protected void doShow(){
        super.doShow();
        // mNativeAdView is only set by a successful load and is never reset here. Before the first
        // load the show fails with message "unload" and nothing is added; after it, this check
        // always passes.
        if (mNativeAdView == null){
            onShow(false,genErrorEvent("unload"));
            return;
        }else{
            onShow(true,genMaxEvent(nativeAd));
        }

        Activity activity = XASdk.Inst().getActivity();
        LinearLayout.LayoutParams fullParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // The template is added to the content first, then its content slot is cleared and the
        // current ad view is added.
        activity.addContentView(nativeTemplateView,fullParam);

        nativeTemplateContent.removeAllViews();
        nativeTemplateContent.addView(mNativeAdView);
        nativeTemplateContent.requestLayout();


    }

    @Override
    public void doHide(){
        // The template is detached before onHide runs. getParent is null unless doShow added it.
        ViewGroup vg = (ViewGroup)nativeTemplateView.getParent();
        vg.removeView(nativeTemplateView);
        onHide();

    }

    /**
     * 广告被点击过时按控制配置关闭插屏广告
     */
    @Override
    public void InterAdClickClose(){
        if (XASdkAD.Inst().getControl().getIntersAdClickClose() && isShow&&isClick ){
            hide();
        }
        // Cleared on every call, so one click can trigger at most one hide.
        isClick = false;
    }
}
