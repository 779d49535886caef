/*
 * Contract between XASdk and a plug. getName gives the name that callPlug routes by, and plugCall
 * takes those calls. The other methods follow the host's lifecycle, with attachBaseContext first.
 */
package com.lanmera.sdk.sdk.plugs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * A plug that XASdk loads by class name from the xgame.plug.classN meta-data. It needs a
 * no-argument constructor; XASdk forwards the app and activity lifecycle to it.
 */
public interface IPlug {
    String getName();

    void attachBaseContext(Context context);

    void onAppCreate(Application application);

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityStart();

    void onActivityRestart();

    void onActivityPause();

    void onActivityResume();

    void onActivityStop();

    void onActivityDestory();

    Object plugCall(String method, Object... args);
}
