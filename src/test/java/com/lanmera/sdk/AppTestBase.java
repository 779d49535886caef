/*
 * Gives each test the example game's Robolectric application, plus helpers to change the manifest
 * meta-data, restart the SDK as a new process would, hand in a remote-config answer, start the
 * main activity, and read logs and views. A fixed clock is set before each test and the SDK
 * singletons are replaced after it. restart does the same replacement before repeating the
 * Application's two startup calls.
 */
package com.lanmera.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmera.sdk.example.MainActivity;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.pay.XASdkPay;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test runs the example game as Robolectric starts it: its manifest and its Application.
 * The SDK's singletons outlive a test in Robolectric's sandbox, so they are made anew after each
 * one, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's meta-data, to change before restart(). */
    protected Bundle metaData() {
        // Returns the live Bundle of Robolectric's package info, so a put here changes the
        // manifest values that the next startup reads.
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
    }

    /** The SDK as a new process of the example game starts it. */
    protected void restart() throws Exception {
        // The singletons are replaced first, so the startup calls below reach a new XASdk rather
        // than the one the test's Application already started.
        resetSingletons();
        XASdk.Inst().attachBaseContext(app().getBaseContext(), MainActivity.class);
        XASdk.Inst().onAppCreate(app());
    }

    /** What the remote-config plug of handInRemoteConfig answers, and its last callback. */
    protected final JSONObject remoteConfig = new JSONObject();
    protected IRemoteConfigPlug.IReqRemoveConfig remoteConfigCallback;

    /** Hands the SDK a remote-config plug that answers from remoteConfig at once. */
    protected void handInRemoteConfig() {
        XASdk.Inst().setRemoveConfigPlug(new IRemoteConfigPlug() {
            @Override
            public void reqRemotveConfig(IReqRemoveConfig callback) {
                remoteConfigCallback = callback;
                // The answer comes back at once, on the caller's thread, and the callback is kept
                // so a test can answer again.
                callback.callback(remoteConfig);
            }

            @Override
            public String getRemoteConfig(String key) {
                // A missing key gives null rather than an empty string.
                return remoteConfig.optString(key, null);
            }

            @Override
            public JSONObject getAllRemoteConfig() {
                return remoteConfig;
            }
        });
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 100 idled ms let work posted during the activity's startup run before the test looks.
        idle(100);
        return main;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The messages logged under tag that contain part. */
    protected static List<String> logs(String tag, String part) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                found.add(item.msg);
            }
        }
        return found;
    }

    /** The shown views under root whose text is text, deepest last. */
    protected static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // A view counts only if it is shown, that is, visible with every parent visible and
        // attached. Parents are added before their children, so the deepest match comes last.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return found;
    }

    protected static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * The SDK measures its intervals with System.currentTimeMillis, which Robolectric answers
     * with its idled clock: set to a date, as on a device.
     */
    @Before
    public void setClock() {
        // A fixed time lets interval checks give the same result on every run.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
    }

    /**
     * Puts back each singleton field as a fresh process holds it: a new XASdk, no ad control until
     * one is asked for, and empty listener and pay plug lists.
     */
    @After
    public void resetSingletons() throws Exception {
        set(XASdk.class, null, "inst", new XASdk());
        set(XASdkAD.class, XASdkAD.Inst(), "control", null);
        set(XASdkAD.class, XASdkAD.Inst(), "listeners", new ArrayList<>());
        set(XASdkPay.class, XASdkPay.Inst(), "plugList", new ArrayList<>());
    }

    private static void set(Class<?> cls, Object obj, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // A null obj sets a static field, as for XASdk.inst.
        field.set(obj, value);
    }
}
