/*
 * Walks the launch chain of the example game the way a device would: it starts each activity that
 * the previous one started until none is started, then prints the toasts shown and the SDK's log
 * lines. Each activity is built from the very intent it was started with. The main looper is idled
 * between steps so delayed hand-offs run.
 */
package com.lanmera.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example game under Robolectric, as a device would: the launcher activity of the
 * manifest, then each activity that it starts, each given a few seconds, and prints the log.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            System.out.println("== start " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Five idled seconds let delayed hand-offs, such as a splash timer, fire before the
            // next started intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("== " + cls.getSimpleName() + (activity.isFinishing() ? " finished" : " running"));
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            Object shadow = Shadow.extract(toast);
            // The shadow keeps the toast text in a private field, which is read here by
            // reflection.
            Field text = shadow.getClass().getDeclaredField("text");
            text.setAccessible(true);
            System.out.println("== toast: " + text.get(shadow));
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The pattern must match the whole tag: any tag starting with XASdk in any case, or
            // one of the two fixed tags.
            if (item.tag.matches("(?i)XASdk.*|YFDataAgent|TenjinSDK")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
    }
}
