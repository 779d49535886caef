/*
 * Covers the XASdk entry point: loading plugs, permissions and the channel id from manifest
 * meta-data, passing activity and memory events on to plugs, and the helper calls that open the
 * store, share text, open subscriptions and request a review. Results are checked through
 * Robolectric shadows of toasts, started intents and the telephony service, and through logged
 * lines. Meta-data changes take effect only after restart.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lanmera.sdk.example.MainActivity;
import com.lanmera.sdk.sdk.XASdk;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class XASdkTest extends AppTestBase {
    @Test
    public void startLoadsTheManifestPlugsAndPermissionsWithToasts() {
        for (String plug : new String[]{"eas", "google_services", "tenjin", "max_ad"}) {
            // Each of the four plugs must be loaded; the plug name is the assertion message.
            assertTrue(plug, XASdk.Inst().hasPlug(plug));
        }
        assertEquals(Arrays.asList("android.permission.INTERNET"), XASdk.Inst().getPermissions());
        assertEquals(0, XASdk.Inst().getChannelId());
        // The first two toasts come at app start, before any activity; the onActivityCreate toast
        // follows startMain.
        assertTrue(ShadowToast.showedToast("XASdk attachBaseContext success"));
        assertTrue(ShadowToast.showedToast("XASdk onAppCreate"));
        startMain();
        assertTrue(ShadowToast.showedToast("XASdk onActivityCreate"));
        // Tenjin connects once, with the app package and its key.
        assertEquals(1, logs("TenjinSDK", "connect: com.lanmera.sdk.example with key EXAMPLETENJINKEY").size());
    }

    @Test
    public void aBadPlugIsSkippedAndTheScansEndAtTheFirstMissingKey() throws Exception {
        metaData().putString("xgame.plug.class3", "com.lanmera.sdk.NoSuchPlug");
        metaData().putString("xgame.plug.class4", "com.lanmera.sdk.plug.max.ad.MaxAdCtrl");
        // With class0 gone the plug scan stops at once, so neither eas nor max_ad (under class4)
        // is loaded, and the bad class3 is never tried.
        metaData().remove("xgame.plug.class0");
        metaData().putString("xgame.permission1", "");
        metaData().putString("xgame.permission3", "android.permission.CAMERA");
        metaData().putInt("SDK_CHANNEL_ID", 7);
        ShadowToast.reset();
        restart();
        assertFalse(XASdk.Inst().hasPlug("eas"));
        assertFalse(XASdk.Inst().hasPlug("max_ad"));
        // The permission scan keeps the empty value at index 1 but stops at the missing index 2,
        // so CAMERA at index 3 is never read.
        assertEquals(Arrays.asList("android.permission.INTERNET", ""), XASdk.Inst().getPermissions());
        assertEquals(7, XASdk.Inst().getChannelId());
        assertEquals(0, ShadowToast.shownToastCount());

        metaData().putString("xgame.plug.class0", "com.lanmera.sdk.plug.eas.EASPlug");
        restart();
        // With class0 back, the scan passes class3's missing class and still loads max_ad from
        // class4, so a class that cannot load is skipped rather than ending the scan.
        assertTrue(XASdk.Inst().hasPlug("max_ad"));
        assertTrue(XASdk.Inst().hasPlug("eas"));
    }

    @Test
    public void theActivityLifecycleReachesEveryPlug() {
        ActivityController<MainActivity> main = startMain();
        // Starting the activity gives one resume; each pause and resume pair then adds one of
        // each.
        assertEquals(1, logs("XASdk-EAS", "onActivityResume").size());
        main.pause().resume();
        assertEquals(1, logs("XASdk-EAS", "onActivityPause").size());
        assertEquals(2, logs("XASdk-EAS", "onActivityResume").size());
        // the MAX plug ticks its ads only while the activity lives
        main.pause().stop().destroy();
        // After destroy, the load count stays the same over 5 seconds.
        int loads = logs("XASdk-AdInst", "load").size();
        idle(5000);
        assertEquals(loads, logs("XASdk-AdInst", "load").size());
    }

    @Test
    public void memoryWarningsOfTheAppAreReportedAndAccumulate() {
        idle(100);
        // Both calls send a memory event; the second keeps memory_level 15 from the first and adds
        // memory_low 1, so the properties accumulate.
        app().onTrimMemory(15);
        app().onLowMemory();
        assertEquals(Arrays.asList(
                "event memory {\"Channel\":\"example\",\"memory_level\":\"15\",\"xa_report_level\":5}",
                "event memory {\"Channel\":\"example\",\"memory_level\":\"15\",\"memory_low\":1,\"xa_report_level\":5}"),
                logs("YFDataAgent", "event memory"));
    }

    @Test
    public void networkCountryComesFromTheTelephonyService() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("br");
        assertEquals("br", XASdk.Inst().getNewWorkCountryIso());
    }

    @Test
    public void remoteConfigWithoutAPlugAnswersAtOnceWithNothing() {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        XASdk.Inst().reqRemoteConfig(answer::set);
        // The answer, an empty JSON object, is set before reqRemoteConfig returns, and both
        // getters give null.
        assertEquals(0, answer.get().length());
        assertNull(XASdk.Inst().getRemovteConfig("ad_native_inters_style"));
        assertNull(XASdk.Inst().getAllRemoteConfig());
    }

    @Test
    public void storeShareAndSubscriptionCallsReachTheirIntents() {
        MainActivity main = startMain().get();
        XASdk.Inst().startAppStore("com.other.game");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.other.game", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // An empty package name falls back to the app's own package in the store details address.
        XASdk.Inst().startAppStore("");
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmera.sdk.example",
                shadowOf(main).getNextStartedActivity().getDataString());

        XASdk.Inst().shareText("come and play");
        // Sharing starts a chooser for a result and carries the share intent inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("come and play", share.getStringExtra(Intent.EXTRA_TEXT));
        XASdk.Inst().shareText("");
        share = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Empty text is replaced by a Google Play line and the app's own store details address.
        assertEquals("Google Play:\nhttps://play.google.com/store/apps/details?id=com.lanmera.sdk.example",
                share.getStringExtra(Intent.EXTRA_TEXT));

        XASdk.Inst().skipSub();
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void reviewAlertWaitsForAReviewRequestThatSucceeded() {
        MainActivity main = startMain().get();
        // without Play Store the review library's request fails, so the alert does nothing
        assertEquals(1, logs("XASdk-GoogleServices", "showReviewAlertFail").size());
        // The startup review request failed, so showReviewAlert only logs its try and starts no
        // activity.
        XASdk.Inst().showReviewAlert();
        assertEquals(1, logs("XASdk-GoogleServices", "showReviewAlert: try").size());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
