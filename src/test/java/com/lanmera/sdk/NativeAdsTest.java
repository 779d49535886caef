/*
 * Checks the three native interstitial kinds of the MAX plug: the native inters with its backup
 * unit, the style ad shaped by the ad_native_inters_style value, and the template ad. Each test
 * enables one inst type, shows through MaxAdCtrlTest.show and inspects the views put on screen.
 * Close buttons are found by id among the shown controls whose text is Close. Layouts are told
 * apart by the type or height of the view three parents above the ad's title. Meta-data edits
 * followed by restart, and remote config values, change which unit ids and styles the plug uses.
 */
package com.lanmera.sdk;

import static com.lanmera.sdk.MaxAdCtrlTest.click;
import static com.lanmera.sdk.MaxAdCtrlTest.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.lanmera.sdk.example.MainActivity;
import com.lanmera.sdk.plug.max.ad.MaxAdCtrl;
import com.lanmera.sdk.plug.max.ad.R;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NativeAdsTest extends AppTestBase {
    /**
     * Returns the last Close control with this id, or null when none has it; tests assert null to
     * show that a button is not up yet.
     */
    private static View shownView(MainActivity main, int id) {
        View found = null;
        for (View view : withText(content(main), "Close")) {
            if (view.getId() == id) {
                found = view;
            }
        }
        return found;
    }

    private static void onlyNative(AdInst.InstType type) {
        // Enables only this inst type, by ordinal, so every interstitial show request goes to it.
        XASdkAD.Inst().getControl().setInstEnables(new int[]{type.ordinal()});
    }

    @Test
    public void theNativeIntersAdShowsFullScreenClosesAndSwitchesToItsMainIdsAfterTimesShows() {
        MainActivity main = startMain().get();
        onlyNative(AdInst.InstType.AdInstNativeInters);
        for (int shows = 1; shows <= 2; shows++) {
            assertTrue(show("showInters", null));
            TextView title = withText(content(main), "Native ad native-backup-1").get(0);
            // The view three levels above the title fills the whole height, which is the
            // full-screen layout.
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((View) title.getParent().getParent().getParent()).getLayoutParams().height);
            assertTrue(shownView(main, R.id.xa_inters_close_small) != null);
            assertTrue(main.findViewById(R.id.xa_inters_streamer_img).isShown());
            assertFalse(main.findViewById(R.id.xa_inters_streamer_img_green).isShown());
            shownView(main, R.id.xa_inters_close_small).performClick();
            assertFalse(title.isShown());
            idle(11000);
        }
        // After two shows of the backup unit, the plug loads the main unit native-unit-1 exactly
        // once, and the third show uses it.
        assertEquals(1, logs("XASdk-AdInst", "load native-unit-1").size());
        assertTrue(show("showInters", null));
        assertEquals(1, withText(content(main), "Native ad native-unit-1").size());
    }

    @Test
    public void theStyleAdHidesItsRightCloseButtonUntilTheDefaultCountdownEnds() throws Exception {
        // Without a backup id, the native inters shows the style unit native-style-1.
        metaData().remove("MAX_AD_NATIVE_INTERS_BACKUP_ID");
        restart();
        MainActivity main = startMain().get();
        onlyNative(AdInst.InstType.AdInstNativeInters);
        assertTrue(show("showInters", null));
        TextView delay = main.findViewById(R.id.delay_time);
        // The countdown starts at 3s and reads 0s after 3.5 seconds, but the right close button is
        // still not up; within the next second the button appears and the countdown hides.
        assertEquals("3s", delay.getText().toString());
        idle(3500);
        assertEquals("0s", delay.getText().toString());
        assertEquals(null, shownView(main, R.id.xa_inters_close_right));
        idle(1000);
        assertFalse(delay.isShown());
        // This default style uses only the right button; the left one never appears.
        assertEquals(null, shownView(main, R.id.xa_inters_close_left));
        View title = withText(content(main), "Native ad native-style-1").get(0);
        // the half layout: the ad card in a two-part column
        assertTrue(title.getParent().getParent().getParent() instanceof LinearLayout);
        shownView(main, R.id.xa_inters_close_right).performClick();
        assertFalse(title.isShown());
    }

    @Test
    public void theStyleFromRemoteConfigSetsTheButtonAndLayoutAndAMalformedOneKeepsThem() throws Exception {
        metaData().remove("MAX_AD_NATIVE_INTERS_BACKUP_ID");
        // Set before restart so the plug reads this style when it starts.
        remoteConfig.put("ad_native_inters_style", "2;0;0;0");
        restart();
        handInRemoteConfig();
        MainActivity main = startMain().get();
        onlyNative(AdInst.InstType.AdInstNativeInters);
        // A later two-field value is sent through the callback, but both shows below still behave
        // as the four-field value set them, so the malformed value changes nothing.
        remoteConfig.put("ad_native_inters_style", "5;1");
        remoteConfigCallback.callback(remoteConfig);
        for (int shows = 1; shows <= 2; shows++) {
            assertTrue(show("showInters", null));
            idle(2500);
            // The left button is absent at 2.5 seconds and present at 3.5 seconds, and it is 50 dp
            // wide, converted with the display density.
            assertEquals(null, shownView(main, R.id.xa_inters_close_left));
            idle(1000);
            View close = shownView(main, R.id.xa_inters_close_left);
            assertEquals(Math.round(50 * main.getResources().getDisplayMetrics().density), close.getLayoutParams().width);
            View title = withText(content(main), "Native ad native-style-1").get(0);
            // Here the title's great-grandparent is the MaxNativeAdView itself, not the
            // LinearLayout column of the default style.
            assertTrue(title.getParent().getParent().getParent() instanceof MaxNativeAdView);
            close.performClick();
            idle(11000);
        }
    }

    @Test
    public void theTemplateAdFailsToShowUnloadedClosesWithItsButtonAndIsReleasedAtTheNextLoad() throws Exception {
        List<Integer> codes = new ArrayList<>();
        MainActivity main = startMain().get();
        XASdkAD.Inst().addListener((code, event) -> codes.add(code));
        onlyNative(AdInst.InstType.AdInstNativeTmpInters);
        assertTrue(show("showInters", null));
        View title = withText(content(main), "Native ad native-template-1").get(0);
        assertTrue(title.isShown());
        ViewGroup shownAd = (ViewGroup) title.getParent().getParent();
        click(main, "Close");
        // The ad is closed without a click, so the listener hears three codes instead of the four
        // an interstitial gives with a click.
        assertEquals(List.of(1001, 1008, 1002), codes);
        assertEquals(0, withText(content(main), "Native ad native-template-1").size());
        // the next load releases the shown ad
        idle(2000);
        // The closed ad's container keeps its views until the next load; two seconds later it is
        // empty.
        assertEquals(0, shownAd.getChildCount());

        metaData().putString("MAX_AD_NATIVE_TEMP_INTERS_ID", "");
        restart();
        main = startMain().get();
        XASdkAD.Inst().addListener((code, event) -> codes.add(code * 10));
        // Takes the template inst, fourth in the plug's private adList, so that show can be called
        // on it while it is unloaded.
        Field ads = MaxAdCtrl.class.getDeclaredField("adList");
        ads.setAccessible(true);
        AdInst template = ((List<AdInst>) ads.get(MaxAdCtrl.Inst())).get(3);
        template.show(null, false);
        // This listener multiplies each code by 10, so 10070 means the last code heard is 1007,
        // and no Close control is put on screen.
        assertEquals(10070, (int) codes.get(codes.size() - 1));
        assertEquals(0, withText(content(main), "Close").size());
    }
}
