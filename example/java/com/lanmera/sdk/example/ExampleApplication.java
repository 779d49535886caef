/*
 * Hands the SDK each Application step as the framework runs it: the base context together with the
 * activity to open after the splash, then creation, then the memory warnings, each after the
 * superclass step has run.
 */
package com.lanmera.sdk.example;

import android.app.Application;
import android.content.Context;

import com.lanmera.sdk.sdk.XASdk;

/**
 * The host game's Application: it hands the SDK its context, its main activity and the app
 * events.
 */
public class ExampleApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        XASdk.Inst().attachBaseContext(base, MainActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        XASdk.Inst().onAppCreate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        XASdk.Inst().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        XASdk.Inst().onTrimMemory(level);
    }
}
