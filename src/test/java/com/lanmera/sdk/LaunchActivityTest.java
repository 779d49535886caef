/*
 * Drives the manifest's launcher splash under the idled clock. It covers the hand-off to the main
 * activity after the configured delay, registered splash activities served first, a splash brought
 * to front that only finishes, and a permission request that holds the hand-off until it is
 * answered.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanmera.sdk.example.MainActivity;
import com.lanmera.sdk.sdk.LaunchActivity;
import com.lanmera.sdk.sdk.XASdk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchActivityTest extends AppTestBase {
    private LaunchActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launcher entry of the manifest must be the SDK's splash.
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    @Test
    public void theSplashHandsOffToTheMainActivityAfterTheManifestDelay() {
        LaunchActivity splash = launch();
        idle(1400);
        // At 1400 ms nothing has started yet; by 1500 ms the main activity has started and the
        // splash is finishing.
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void registeredSplashActivitiesComeFirstAndABroughtToFrontSplashOnlyFinishes() {
        XASdk.Inst().addLaunchSplashActivity(LaunchActivity.class);
        Intent front = new Intent(app(), LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, front).setup().get();
        // A splash brought to front finishes at once and starts nothing, even after 3 seconds.
        assertTrue(again.isFinishing());
        idle(3000);
        assertNull(shadowOf(again).getNextStartedActivity());

        LaunchActivity first = launch();
        idle(1500);
        // The registered splash comes first and only once: the next launch goes on to the main
        // activity.
        assertEquals(LaunchActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        LaunchActivity second = launch();
        idle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMissingPermissionIsAskedForAndTheAnswerHandsOffAfterASecond() throws Exception {
        metaData().putString("xgame.permission1", "android.permission.CAMERA");
        restart();
        LaunchActivity splash = launch();
        // INTERNET comes first, followed by the permission from the meta-data.
        assertArrayEquals(new String[]{"android.permission.INTERNET", "android.permission.CAMERA"},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        idle(5000);
        // While the request is open nothing is started, even after 5 seconds.
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        // The answer, here a denial, hands off after one second: nothing at 900 ms, then the main
        // activity at 1000 ms.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
