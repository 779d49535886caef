/*
 * Starts the Tenjin SDK for the host app. attachBaseContext reads the API key from the manifest
 * metadata held by XASdk, and onActivityCreate later uses that key to get the SDK instance,
 * connect it and set the Google Play store type. Every other lifecycle hook does nothing, and
 * plugCall always returns null.
 */
package com.lanmera.sdk.plug.tenjin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tenjin.android.TenjinSDK;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.plugs.IPlug;

public class TenjinPlug implements IPlug
{

    private String TAG = "XASdk-TenjinPlug";
    /**
     * Empty string when the metadata has no TENJIN_API_KEY entry. It stays null if
     * attachBaseContext never ran.
     */
    private String API_KEY;
    private TenjinSDK tjInst;

    @Override
    public String getName() {
        Log.d(TAG, "versionCode : 1.0.0");
        return "tenjin";
    }

    @Override
    public void attachBaseContext(Context base) {
        XAParams xaParams = XASdk.Inst().getMetaParams();
        API_KEY = xaParams.contains("TENJIN_API_KEY") ? xaParams.getString("TENJIN_API_KEY"): "";
    }

    @Override
    public void onAppCreate(Application app) {

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // A null or empty key means the SDK is never started and tjInst stays null.
        if (TextUtils.isEmpty(API_KEY)) {
            return;
        }
        Log.d(TAG, "StarApp===");
        // Runs again on each activity create, so a recreated activity reconnects with the new
        // activity.
        tjInst = TenjinSDK.getInstance(activity, API_KEY);
        tjInst.connect();
        tjInst.setAppStore(TenjinSDK.AppStoreType.googleplay);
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

    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }

    @Override
    public Object plugCall(String method, Object... args) {
        return null;
    }
}
