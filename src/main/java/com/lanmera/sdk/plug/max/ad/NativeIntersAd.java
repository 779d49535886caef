/*
 * Shows a MAX native ad as a full-screen interstitial built from the max_ad_native_inter_backups
 * layout. Each doLoad releases the previous ad, inflates a new adView and binds it to a new
 * MaxNativeAdLoader. The inner listener stores the loaded view and MaxAd, and reports load,
 * failure and click to the base class. doShow styles the close and button views for the ad's
 * network, adds root to the activity and counts shows in StoreUtils, which may switch idList to a
 * metadata list. doHide removes root again.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.StoreUtils;

public class NativeIntersAd extends MaxAdInst {

    private LinearLayout root;
    private View adView;
    private MaxNativeAdView mNativeAdView;
    private MaxAd nativeAd;
    private MaxNativeAdLoader adLoader;



    @Override
    protected void doInit(){
        // root is created once here and reused for every show. doShow replaces its children each
        // time.
        super.doInit();
        Activity activity = XASdk.Inst().getActivity();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        // Each load releases the previous loader and its ad, then creates a new loader and a new
        // adView. setNativeClose and setNativeBtn read this latest adView.
        releaseNative(adLoader, nativeAd);
        adLoader = new MaxNativeAdLoader(id, XASdk.Inst().getActivity());
        adLoader.setRevenueListener((ad) -> {
            onAdRevenue(ad);
        });


        adLoader.setNativeAdListener(new NativeAdListener());
        adLoader.loadAd(createNativeAdView());
    }



    private MaxNativeAdView createNativeAdView()
    {
        // A fresh adView is inflated for each load, so the close and button views styled in doShow
        // always come from the latest load.
        adView = LayoutInflater.from(XASdk.Inst().getActivity()).inflate(R.layout.max_ad_native_inter_backups, null);
        // Create a native ad view
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder( adView )
                .setTitleTextViewId( R.id.xa_inters_title )
                .setBodyTextViewId( R.id.xa_inters_desc )
                .setIconImageViewId( R.id.xa_inters_icon_img )
                .setMediaContentViewGroupId( R.id.xa_media_content )
                .setCallToActionButtonId( R.id.xa_inters_click_btn )
                .build();
        return new MaxNativeAdView( binder, XASdk.Inst().getActivity() );
    }



    @Override
    protected void doShow(){
        super.doShow();

        // genMaxEvent reads nativeAd, so doShow relies on a successful load having set it.
        onShow(true,genMaxEvent(nativeAd));

        LinearLayout.LayoutParams fullParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Both helpers read adView and nativeAd, so they must run after that load.
        setNativeClose();
        setNativeBtn();


        // root is added to the content first, then its old children are cleared and the loaded
        // view is added at full size. A clickable full-screen root consumes taps that miss the ad
        // view.
        XASdk.Inst().getActivity().addContentView(root,fullParam);
        root.removeAllViews();
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setClickable(true);
        root.addView(mNativeAdView,fullParam);
        // Although the key says CLICK_TIMES, the count rises once per show. With condition 1 and
        // times 3, the third show replaces idList with the metadata list, so "a;b" becomes
        // ["a","b"].
        int nativeIntersShowCount = StoreUtils.getInt(XASdk.Inst().getContext(),"NATIVE_INTERS_CLICK_TIMES",0);
        nativeIntersShowCount++;
        StoreUtils.putInt(XASdk.Inst().getContext(),"NATIVE_INTERS_CLICK_TIMES",nativeIntersShowCount);
        if (MaxAdCtrl.Inst().nativeIntersCtl.condition == 1  && nativeIntersShowCount >= MaxAdCtrl.Inst().nativeIntersCtl.times){
            XAParams metaData = XASdk.Inst().getMetaParams();
            String nativeIntersIdList = "";
            if (metaData.contains("MAX_AD_NATIVE_INTERS_ID")){
                nativeIntersIdList = metaData.getString("MAX_AD_NATIVE_INTERS_ID");
            }
            // A missing or empty MAX_AD_NATIVE_INTERS_ID leaves idList unchanged.
            if (nativeIntersIdList.length()>0 ){
                idList = nativeIntersIdList.split(";");

            }

        }
        Log.d("XASDK-ctl","nativeIntersIdList: "+nativeIntersShowCount);

    }

    /**
     * For the network names "Facebook Native" and "Facebook", the large close view is wired and
     * shown. For any other network the small one is used, enlarged to 50 dp when the name starts
     * with "Google". Each call sets new listeners on the current adView.
     */
    private void setNativeClose() {
        View vClose = adView.findViewById(R.id.xa_inters_close);
        View vCloseSmall = adView.findViewById(R.id.xa_inters_close_small);

        if(nativeAd.getNetworkName().equals("Facebook Native") || nativeAd.getNetworkName().equals("Facebook")){
            vClose.setOnClickListener( (a) -> {
                hideBySdk();
            } );
            vCloseSmall.setVisibility(View.GONE);
            vClose.setVisibility(View.VISIBLE);
        }else{
            if (nativeAd.getNetworkName().startsWith("Google")){
                ViewGroup.LayoutParams params = vCloseSmall.getLayoutParams();
                // dp2px turns 50 dp at density 2.0 into 100 px.
                params.width = dp2px(XASdk.Inst().getActivity(),50);
                params.height = dp2px(XASdk.Inst().getActivity(),50);
                vCloseSmall.setLayoutParams(params);
            }

            vCloseSmall.setOnClickListener( (a) -> {
                hideBySdk();
            }
            );

            vClose.setVisibility(View.GONE);
            vCloseSmall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one streamer image stays visible: the green one for the two Facebook names, the
     * other one for any other network.
     */
    private void setNativeBtn() {
        View vBtnImg = adView.findViewById(R.id.xa_inters_streamer_img);
        View vBtnGreenImg = adView.findViewById(R.id.xa_inters_streamer_img_green);
        if(nativeAd.getNetworkName().equals("Facebook Native") || nativeAd.getNetworkName().equals("Facebook")){
            vBtnGreenImg.setVisibility(View.VISIBLE);
            vBtnImg.setVisibility(View.GONE);
        }else{
            vBtnImg.setVisibility(View.VISIBLE);
            vBtnGreenImg.setVisibility(View.GONE);
        }
    }


    /**
     * root's parent is null unless doShow added it, so doHide must only follow a show.
     */
    @Override
    protected void doHide() {
        super.doHide();
        onHide();
        ViewGroup vg = (ViewGroup)root.getParent();
        vg.removeView(root);
    }





    /**
     * 广告回调
     */
    private class NativeAdListener extends MaxNativeAdListener{

        @Override
        public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad )
        {
            // The view and ad are stored before success is reported, because doShow reads both.
            mNativeAdView = nativeAdView;
            nativeAd = ad;

            onLoad(true,genMaxEvent(ad));
        }

        @Override
        public void onNativeAdLoadFailed(String adUnitId, MaxError error)
        {
            Log.d("XaSdk-@@@@@","getMediatedNetworkErrorMessage: "+error.getMediatedNetworkErrorMessage());
            Log.d("XaSdk-@@@@@","getWaterfall: "+error.getWaterfall());
            // The event message is MAX's error message, and MaxAdInst.onLoad checks its prefix to
            // spot a connection failure.
            onLoad(false,genErrorEvent(error.getMessage()));
        }

        @Override
        public void onNativeAdClicked(final MaxAd ad)
        {
            onAdClick(genMaxEvent(ad));
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. 50 dp at density 2.75 gives
     * 137.5 + 0.5, which is 138.
     */
    private int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }



}
