/*
 * Shows a MAX native ad as an interstitial whose close control is styled by the remote config
 * ad_native_inters_style. That value holds four semicolon-separated integers parsed into
 * CloseStyle: countdown seconds, close size, close position and ad size. doLoad uses them to pick
 * the full or half layout, place the close control and bind the view for a new loader. doShow
 * starts a one-second countdown on delayView that ends by revealing controlBtn, then adds root to
 * the activity. A click sets isClick, which InterAdClickClose checks before hiding.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import org.json.JSONObject;

public class NativeIntersStyleAd extends MaxAdInst {

    private LinearLayout root;
    private View adView;
    private int delayTime;
    private MaxNativeAdView mNativeAdView;
    private MaxAd nativeAd;
    private MaxNativeAdLoader adLoader;
    public String inters_style;
    private String[] styleList;
    private Activity activity;
    private CloseStyle closeStyle;
    private TextView delayView;
    private View controlBtn;
    private boolean isClick;

    private static final String TAG = "XASdk-MAX-IntersStyle";
    @Override
    protected void doInit(){
        Log.e(TAG,"doInit: ");
        super.doInit();
        activity = XASdk.Inst().getActivity();
        closeStyle=new CloseStyle();
        // Until this callback fills closeStyle, every field is 0. A load made before then uses the
        // full layout, the left close view at 50 dp, and a zero-second countdown.
        XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoveConfig() {


            @Override
            public void callback(JSONObject config) {
                Log.e(TAG,"callback: ");

                inters_style = XASdk.Inst().getRemovteConfig("ad_native_inters_style");
                if(inters_style==null||inters_style.isEmpty()){
                    // The default "3;1;1;1" gives a 3-second countdown, the layout's own close
                    // size, the right close view and the half layout.
                    inters_style = "3;1;1;1";
                }
                styleList = inters_style.split(";");
                // A value without exactly four parts is logged and ignored, leaving closeStyle as
                // it was. A non-numeric part makes parseInt throw NumberFormatException inside
                // this callback.
                if(styleList.length!=4){
                    Log.e(TAG,"ad_native_inters_style format is invalid");
                    return ;
                }
                closeStyle.delayTime = Integer.parseInt(styleList[0]);
                closeStyle.size = Integer.parseInt(styleList[1]);
                closeStyle.position = Integer.parseInt(styleList[2]);
                closeStyle.adSize = Integer.parseInt(styleList[3]);
                Log.e(TAG,"get the config: "+closeStyle.toString());
            }
        });

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * closeStyle is read when the view is built at load time. Only delayTime is read again at show
     * time.
     */
    @Override
    protected void doLoad(String id) {
        super.doLoad(id);
        Log.d("XASDK-ctl","NativeIntersAd load id : "+id);
        releaseNative(adLoader, nativeAd);
        adLoader = new MaxNativeAdLoader(id, XASdk.Inst().getActivity());
        adLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                onAdRevenue(ad);
            }
        });
        adLoader.setNativeAdListener(new NativeAdListener());
        adLoader.loadAd(createNativeAdView());

    }

    @Override
    protected void doShow(){
        super.doShow();
        onShow(true,genMaxEvent(nativeAd));

        // delayTime is copied on every show, so the countdown restarts each time while closeStyle
        // keeps the configured value.
        delayTime = closeStyle.delayTime;
        //倒计时显示秒数
        showDelayTime();

        LinearLayout.LayoutParams fullParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // root is added before its old children are cleared and the loaded view is added at full
        // size.
        XASdk.Inst().getActivity().addContentView(root,fullParam);
        root.removeAllViews();
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setClickable(true);
        root.addView(mNativeAdView,fullParam);



    }

    private MaxNativeAdView createNativeAdView()
    {
        LayoutInflater inflater = LayoutInflater.from(XASdk.Inst().getActivity());
        // adSize 0 selects the full-screen layout; any other value selects the half layout.
        if(closeStyle.adSize==0){
            adView = inflater.inflate(R.layout.max_ad_native_inter_style, null);
        }else{
            adView = inflater.inflate(R.layout.max_ad_native_inter_half_style, null);
        }
        // setNativeClose needs the adView just inflated, so it runs before the binder is built.
        setNativeClose();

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

    /**
     * Both close views start hidden. Position 0 picks the left one and any other value the right
     * one. Size 0 forces 50 dp; other values keep the layout size. The chosen view stays hidden
     * until the countdown ends.
     */
    private void setNativeClose() {
        View vClose = adView.findViewById(R.id.xa_inters_close_left);
        View vCloseRight = adView.findViewById(R.id.xa_inters_close_right);

        vClose.setVisibility(View.GONE);
        vCloseRight.setVisibility(View.GONE);

        if(closeStyle.position==0){
            controlBtn = vClose;
        }else{
            controlBtn = vCloseRight;
        }

        if(closeStyle.size==0){
            ViewGroup.LayoutParams params = controlBtn.getLayoutParams();
            params.width = dp2px(XASdk.Inst().getActivity(),50);
            params.height = dp2px(XASdk.Inst().getActivity(),50);
            controlBtn.setLayoutParams(params);
        }

        controlBtn.setOnClickListener( (a) -> {
            hideBySdk();
        } );

        delayView = adView.findViewById(R.id.delay_time);
        // The label starts at the configured seconds, for example "3s".
        delayView.setText(closeStyle.delayTime+"s");
    }

    /**
     * Each call posts one Runnable a second later on a new Handler. While delayTime is above zero,
     * the Runnable decrements it and calls this method again. With 3, the label reads 2s, 1s and
     * 0s at 1, 2 and 3 seconds, and at 4 seconds it hides and controlBtn appears.
     */
    private void showDelayTime(){
        Handler mHandler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if(delayTime>0){
                    delayTime--;
                    if(delayView!=null){
                        delayView.setText(delayTime+"s");
                    }

                    showDelayTime();
                }else{
                    delayView.setVisibility(View.GONE);
                    controlBtn.setVisibility(View.VISIBLE);

                }
            }
        };
        mHandler.postDelayed(r,1000);
    }


    @Override
    protected void doHide() {
        // Base hide, then the shared onHide, then root is detached. getParent is only non-null
        // after doShow added root.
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
            onLoad(false,genErrorEvent(error.getMessage()));
        }

        @Override
        public void onNativeAdClicked(final MaxAd ad)
        {
            onAdClick(genMaxEvent(ad));
            // isClick stays set until the next InterAdClickClose call.
            isClick = true;
        }
    }

    private int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    @Override
    public void InterAdClickClose(){
        Log.d(TAG,"点击后关闭");
        if (XASdkAD.Inst().getControl().getIntersAdClickClose() && isShow&&isClick ){
            hide();
        }
        isClick = false;
    }

    /**
     * Holds the four integers parsed from the remote config. toString is used only for logging.
     */
    class CloseStyle{
        int delayTime;
        int size;
        int position;
        int adSize;

        @Override
        public String toString() {
            return "CloseStyle{" +
                    "delayTime=" + delayTime +
                    ", size=" + size +
                    ", position=" + position +
                    ", adSize=" + adSize +
                    '}';
        }
    }

}
