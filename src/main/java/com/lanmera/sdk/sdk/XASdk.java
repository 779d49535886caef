/*
 * Process-wide singleton that loads plugs named in the app's manifest metadata and forwards app
 * and activity lifecycle calls to them. It also routes named calls, report events and
 * remote-config requests to plugs. attachBaseContext must run first: it stores the context and
 * main activity class, builds XAParams, creates plugs by reflection, and reads the permissions and
 * channel id. If the metadata can't be read, it returns early and no plugs exist. Report plugs and
 * the remote-config plug come through setters, not from metadata.
 */
package com.lanmera.sdk.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.multidex.MultiDex;

import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.utils.GUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XASdk {
    private static XASdk inst = new XASdk();

    private Context context;
    /**
     * Set on every onActivityCreate. runOnUiThread and the UI helpers below need it.
     */
    private Activity activity;
    private List<IPlug> plugList = new ArrayList<>();
    /**
     * Keyed by getName(). A later plug with the same name replaces the earlier one here, but both
     * stay in plugList and both still get lifecycle calls.
     */
    private Map<String, IPlug> plugMap = new HashMap<>();
    private List<String> permissions = new ArrayList<>();
    private Class mainActivity;
    private XAParams params;
    private static final String TAG = "XASdk";
    private List<IReportPlug> reportList = new ArrayList<>();
    // 当前启动的 splash activity
    private List<Class> launchSplashList = new ArrayList<>();
    // 启动下一个activity计数
    private int launchSplashIndex = 0;
    /**
     * Zero, the default, means debug toasts are shown. A nonzero SDK_CHANNEL_ID silences them.
     */
    private long channelId = 0;
    /**
     * Shared by both memory callbacks, so keys persist between events. After onTrimMemory(20) and
     * then onLowMemory, the second event carries both memory_level "20" and memory_low 1.
     */
    JSONObject memoryObj = new JSONObject();

    private IRemoteConfigPlug remoteConfigPlug;
    public static XASdk Inst() {
        return inst;
    }
    public Context getContext() {
        return context;
    }
    public Activity getActivity() {
        return activity;
    }

    public XAParams getMetaParams() {
        return params;
    }

    public void attachBaseContext(Context context, Class mainActivity) {
        Log.d(TAG, "update time: 2023/10/13 15:29");
        // A null context or null main activity leaves the SDK unset, with null params and no
        // plugs.
        if (context == null) {
            return;
        }
        if (mainActivity == null) {
            return;
        }
        // Installed before any plug class is loaded by name below.
        MultiDex.install(context);
        this.context = context;
        this.mainActivity = mainActivity;
        Bundle metaData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
            if (metaData == null) {
                metaData = context.getApplicationInfo().metaData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without metadata, params stays null, and getMetaParams callers such as LaunchActivity
        // must handle that.
        if (metaData == null) {
            Log.e(TAG, "metadata is null");
            return;
        }
        // Order matters: both loaders read params, plugs read getMetaParams in their
        // attachBaseContext, and loadParams sets channelId before the toast decides whether to
        // show.
        params = new XAParams(metaData);
        loadPlugs();
        loadMetaPermissions();
        for (IPlug p : plugList){
            p.attachBaseContext(context);
        }
        loadParams();
        showToast("XASdk attachBaseContext success");
    }

    public void onAppCreate(Application application) {
        showToast("XASdk onAppCreate");
        for (IPlug p : plugList){
            p.onAppCreate(application);
        }
    }
    /**
     * Reads xgame.plug.class0, class1 and onward, up to 999, and stops at the first missing or
     * empty key. With class0 and class1 set and class2 absent, two classes are tried. A class that
     * fails to load, lacks a no-arg constructor or is not an IPlug is logged and skipped, and the
     * scan goes on.
     */
    private void loadPlugs() {
        plugList = new ArrayList<>();
        for (int i = 0; i < 1000; i ++) {
            String key = "xgame.plug.class" + i;
            String val = params.getRealString(key);
            if (val == null || val.length() == 0) {
                break;
            }
            Log.d(TAG, "load plug class:" + val);
            try {
                Class clz = Class.forName(val);
                Constructor constructor = clz.getDeclaredConstructor();
                IPlug plug = (IPlug)constructor.newInstance();
                plugList.add(plug);
                plugMap.put(plug.getName(), plug);
                Log.d(TAG, "load plug class success:" + val);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "load plug class failed:" + e.getMessage());
            }
        }
    }

    /**
     * Same numbering scheme, but it stops only on null, so an empty value is still added. Entries
     * are appended to the existing list.
     */
    private void loadMetaPermissions() {
        for (int i = 0; i < 1000; i ++) {
            String key = "xgame.permission" + i;
            String val = params.getRealString(key);
            if (val == null) {
                break;
            }
            permissions.add(val);
        }
    }

    private void loadParams() {
        if (params.contains("SDK_CHANNEL_ID")) {
            // The int from metadata is widened into the long field.
            channelId = params.getInt("SDK_CHANNEL_ID");
        }
    }
    /**
     * Unlike the other hooks, plug exceptions are not caught here. A throwing plug stops the
     * remaining plugs and reaches the caller.
     */
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        Log.d(TAG, "onActivityCreate");
        showToast("XASdk onActivityCreate");

        for (IPlug p : plugList){
            p.onActivityCreate(this.activity, savedInstanceState);
        }
    }

    public void onActivityStart() {
        // Each plug has its own try, so one failure does not skip the plugs after it.
        for (IPlug p : plugList){
            try {
                p.onActivityStart();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityRestart() {
        for (IPlug p : plugList){
            try {
                p.onActivityRestart();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityPause() {
        for (IPlug p : plugList){
            try {
                p.onActivityPause();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityResume() {
        for (IPlug p : plugList){
            try {
                p.onActivityResume();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityStop() {
        for (IPlug p : plugList){
            try {
                p.onActivityStop();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void onActivityDestory() {
        for (IPlug p : plugList){
            try {
                p.onActivityDestory();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public  void addLaunchSplashActivity(Class splashActivity) {
        launchSplashList.add(splashActivity);
    }
    /**
     * With splash classes A and B registered, the first call opens A, the second B, and the third
     * and later calls open mainActivity. Passing 0, 0 turns off the transition animation.
     */
    public void startNextActivity(Activity activity) {
        Class c;
        if (launchSplashIndex < launchSplashList.size()) {
            c = launchSplashList.get(launchSplashIndex);
            launchSplashIndex ++;
        } else {
            c = mainActivity;
        }
        Intent it = new Intent(activity, c);
        activity.startActivity(it);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Before the first onActivityCreate, the runnable is dropped and only a log line is written.
     */
    public void runOnUiThread(Runnable runnable) {
        if (activity != null) {
            activity.runOnUiThread(runnable);
        } else {
            Log.d("XASDK", "please wait for SDK init");
        }
    }

    public void showToast(String msg) {
        if (channelId == 0)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean hasPlug(String id) {
        return plugMap.get(id) != null;
    }
    /**
     * Prefers the amazon_pay plug when loaded, else google_services. If neither exists, nothing
     * happens.
     */
    public void callPlugStore(Object ...args) {
        if (plugMap.get("amazon_pay") != null) {
            callPlug("amazon_pay", "startAppStore", args);
        } else {
            callPlug("google_services", "startAppStore", args);
        }
    }
    /**
     * An unknown id and a plug that returns null both give null, so callers cannot tell them
     * apart.
     */
    public Object callPlug(String id, String method, Object ...args) {
        IPlug plug  =plugMap.get(id);
        if (plug != null) {
            return plug.plugCall(method, args);
        }
        return null;
    }

    public void addRepartPlug(IReportPlug plug) {
        reportList.add(plug);
    }
    public void customEvent(String key, JSONObject data) {
        // Type 5 is used when no type is given.
        customEvent(5, key, data);
    }
    public void customEvent(int type, String key, JSONObject data){
        for (IReportPlug plug : reportList) {
            try {
                plug.customEvent(type, key, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserProperty(JSONObject data) {
        for (IReportPlug plug : reportList) {
            try {
                plug.setUserProperty(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public long getChannelId() {
        return  this.channelId;
    }

    public void setRemoveConfigPlug(IRemoteConfigPlug plug) {
        this.remoteConfigPlug = plug;
    }
    /**
     * With no remote-config plug, the callback fires at once, on the calling thread, with an empty
     * object. Otherwise the plug decides when it fires.
     */
    public void reqRemoteConfig(IRemoteConfigPlug.IReqRemoveConfig callback) {
        if (this.remoteConfigPlug == null) {
            callback.callback(new JSONObject());
            return;
        }
        this.remoteConfigPlug.reqRemotveConfig(callback);
    }
    public String getRemovteConfig(String key) {
        if (this.remoteConfigPlug == null) {
            return null;
        }
        return this.remoteConfigPlug.getRemoteConfig(key);
    }
    public JSONObject getAllRemoteConfig() {
        if (this.remoteConfigPlug == null) {
            return null;
        }
        return this.remoteConfigPlug.getAllRemoteConfig();
    }

    public void showReviewAlert() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdk.Inst().callPlug("google_services", "showReviewAlert");
            }
        });
    }
    public void startAppStore(final String packageName) {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdk.Inst().callPlugStore(packageName);
            }
        });
    }

    public void skipSub() {
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdk.this.callPlug("google_services", "skipSub");
            }
        });
    }
    public String getNewWorkCountryIso(){
        return GUtils.getNewWorkCountryIso();
    }
    public void shareText(Object ...args) {
        // args is captured by the runnable and passed on as the plug call's arguments.
        XASdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XASdk.Inst().callPlug("google_services", "shareText", args);
            }
        });
    }
    public void onLowMemory(){
        Log.d("XASDK", "onLowMemory: ");
        try {
            memoryObj.put("memory_low",1);
            XASdk.Inst().customEvent("memory",memoryObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * The level is stored as a string and overwrites the previous memory_level.
     */
    public void onTrimMemory(int level){
        Log.d("XASDK", "onTrimMemory: ");
        try {
            memoryObj.put("memory_level",level+"");
            XASdk.Inst().customEvent("memory",memoryObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
