/*
 * Builds and drives the MAX interstitial instances. attachBaseContext reads the
 * native-interstitial limits from the meta-data. The first onActivityCreate makes one instance per
 * configured id key and starts a one-second ticker on the main thread that lets each instance
 * reload, and plugCall picks the first ready instance for a show. Instances that report a fatal
 * load failure drop out of adList, so the ticker and later shows skip them.
 */
package com.lanmera.sdk.plug.max.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADControl;
import com.lanmera.sdk.sdk.plugs.IPlug;

import java.util.ArrayList;
import java.util.List;

/**
 * The AppLovin MAX ad plug, loaded through xgame.plug.classN. At the first activity it makes one
 * instance of each MAX ad whose unit ids ("a;b") are in the meta-data, loads them and ticks them
 * once a second while the activity lives. Shows come through XASdk.callPlug("max_ad", ...).
 */
public class MaxAdCtrl implements IPlug {
    private static final String TAG = "XASdk-MaxAdCtrl";
    /**
     * Set by the constructor, so Inst() is null until the plug is built, and the last instance
     * built wins.
     */
    private static MaxAdCtrl inst;

    public static MaxAdCtrl Inst() {
        return inst;
    }

    /**
     * After times native interstitial shows with condition 1, NativeIntersAd takes its ids from
     * MAX_AD_NATIVE_INTERS_ID.
     */
    public static class NativeIntersCtl {
        public int condition;
        public int times;
    }

    public NativeIntersCtl nativeIntersCtl = new NativeIntersCtl();
    private List<MaxAdInst> adList = new ArrayList<>();
    /**
     * Bound to the main looper, so every tick runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // A copy is walked because a tick may load, and a failed load can remove the instance
            // from adList through the fail listener.
            for (MaxAdInst ad : new ArrayList<>(adList)) {
                ad.tick();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public MaxAdCtrl() {
        inst = this;
    }

    @Override
    public String getName() {
        return "max_ad";
    }

    @Override
    public void attachBaseContext(Context context) {
        XAParams params = XASdk.Inst().getMetaParams();
        nativeIntersCtl.condition = params.getInt("MAX_AD_NATIVE_INTERS_CONDITION");
        nativeIntersCtl.times = params.getInt("MAX_AD_NATIVE_INTERS_TIMES");
    }

    @Override
    public void onAppCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Instances are made only while the list is empty: a later activity reuses them, and new
        // ones are made only once every instance has dropped out.
        if (adList.isEmpty()) {
            addAd(new IntersVideoAd(), "MAX_AD_INTERS_ID", AdInst.InstType.AdInstIntersVideo);
            addAd(new NativeIntersAd(), "MAX_AD_NATIVE_INTERS_BACKUP_ID", AdInst.InstType.AdInstNativeInters);
            addAd(new NativeIntersStyleAd(), "MAX_AD_NATIVE_INTERS_STYLE_ID", AdInst.InstType.AdInstNativeInters);
            addAd(new NativeTempInterAd(), "MAX_AD_NATIVE_TEMP_INTERS_ID", AdInst.InstType.AdInstNativeTmpInters);
        }
        // Removing before posting keeps a single ticker even when several activities are created.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    private void addAd(MaxAdInst ad, String idKey, AdInst.InstType instType) {
        XAParams params = XASdk.Inst().getMetaParams();
        // An ad whose id key is absent from the meta-data is never made.
        if (!params.contains(idKey)) {
            return;
        }
        ad.type = AdInst.AdType.AdTypeInters;
        ad.instType = instType;
        // The limit -1 keeps empty trailing parts, so "a;b;" gives three ids with an empty last
        // one.
        ad.setIdList(params.getString(idKey).split(";", -1));
        ad.setListener(a -> Log.d(TAG, "hidden: " + a.instType));
        ad.setAdListener(new MaxAdInst.AdListener() {
            @Override
            public void onLoad(AdInst a, boolean result) {
                Log.d(TAG, "loaded: " + a.instType + " " + result);
            }

            @Override
            public void onShow(AdInst a) {
                Log.d(TAG, "shown: " + a.instType);
            }
        });
        // A connection failure, or a third failed load in a row, takes the ad out of the
        // rotation: it is not loaded again.
        ad.setAdFailListener(a -> {
            Log.e(TAG, "stop loading: " + a.instType);
            adList.remove(a);
        });
        adList.add(ad);
        ad.init();
        // The instance is in adList and initialised before its first load, so a failure reported
        // during load can remove it.
        ad.load();
    }

    /**
     * Shows the first ready instance that the ad control allows. An interstitial asks the
     * control's pacing first; a reward show does not, and reports through result.onResult.
     */
    private boolean showInters(AdInst.IAdResult result, boolean asReward) {
        XASdkADControl control = XASdkAD.Inst().getControl();
        // Reward shows need the video switch and interstitials need the interstitial switch; with
        // the switch off nothing is shown and false is returned.
        if (asReward ? !control.getVideoEnable() : !control.getIntersEnable()) {
            return false;
        }
        long now = System.currentTimeMillis();
        for (MaxAdInst ad : adList) {
            if (!ad.isReady() || !control.checkInstEnable(ad.instType)) {
                continue;
            }
            // Only interstitials wait out the pacing, measured in milliseconds since the last
            // hide. With a show space of 30000 and the last hide 10000 ms ago, the instance is
            // skipped. One never hidden has lastHideTime 0 and passes.
            if (!asReward && now - ad.getLastHideTime() < control.getInstShowSpace(ad.instType)) {
                continue;
            }
            ad.show(result, asReward);
            return true;
        }
        return false;
    }

    @Override
    public Object plugCall(String method, Object... args) {
        // The first argument, when present, is the caller's IAdResult; with no arguments the show
        // runs with a null result.
        AdInst.IAdResult result = args.length > 0 ? (AdInst.IAdResult) args[0] : null;
        if ("showInters".equals(method)) {
            return showInters(result, false);
        }
        if ("showVideo".equals(method)) {
            return showInters(result, true);
        }
        // Unknown methods give null; the two show methods give whether an instance was asked to
        // show.
        return null;
    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {
        for (MaxAdInst ad : adList) {
            ad.InterAdClickClose();
        }
    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {
        // Only the ticker stops; the instances stay in adList for the next activity.
        handler.removeCallbacks(ticker);
    }
}
