/*
 * Drives the MAX ad plug end to end through the calls a game makes. Each test starts the example
 * activity and asks the plug to show an ad through XASdk's callPlug. It then clicks the
 * placeholder views the ad stubs put on screen and checks three outputs together: the codes
 * XASdkAD listeners hear, the answers given to the show call's IAdResult, and the sdk_ad event
 * lines logged under YFDataAgent. Time moves only through idle, so pacing, load retries and stored
 * revenue run on simulated milliseconds. Tests change the plug's behaviour through the
 * XASdkADControl from XASdkAD, or by editing meta-data and then calling restart.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lanmera.sdk.example.MainActivity;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MaxAdCtrlTest extends AppTestBase {
    /** What the game's show call hears back. */
    static class Answers implements AdInst.IAdResult {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onResult(XASdkADEvent event) {
            heard.add("result reward=" + event.isReward);
        }

        @Override
        public void onHide() {
            heard.add("hide");
        }
    }

    /**
     * Returns whether the plug accepted the show request; the plug's answer is cast straight to
     * Boolean.
     */
    static boolean show(String method, AdInst.IAdResult answers) {
        return (Boolean) XASdk.Inst().callPlug("max_ad", method, answers);
    }

    /** Clicks the topmost shown control with this text. */
    static void click(MainActivity main, String text) {
        List<android.widget.TextView> found = withText(content(main), text);
        // The last match is taken; with no match get(-1) throws, so the test fails at the click
        // rather than at a later assertion.
        found.get(found.size() - 1).performClick();
    }

    /** The sdk_ad events that EAS sent, each as its JSON. */
    static List<JSONObject> sdkAdEvents() throws Exception {
        List<JSONObject> sent = new ArrayList<>();
        for (String line : logs("YFDataAgent", "event sdk_ad ")) {
            // The JSON runs from the first brace to the end of the line; a matching line without a
            // brace would make substring(-1) throw.
            sent.add(new JSONObject(line.substring(line.indexOf('{'))));
        }
        return sent;
    }

    @Test
    public void anInterstitialIsShownPaidAndHiddenAndEasReportsIt() throws Exception {
        MainActivity main = startMain().get();
        List<Integer> codes = new ArrayList<>();
        List<String> currencies = new ArrayList<>();
        // Both listeners see every event in the same order, so index 1 of codes and index 1 of
        // currencies belong to the same event.
        XASdkAD.Inst().addListener((code, event) -> codes.add(code));
        XASdkAD.Inst().addListener((code, event) -> currencies.add(((XASdkADEvent) event).revenueCurrency));
        Answers answers = new Answers();
        assertTrue(show("showInters", answers));
        click(main, "Interstitial ad inters-unit-1");
        click(main, "Close");
        // Four codes arrive in this order; the click on the ad body adds the third, since the
        // native template test, closed without a click, hears only 1001, 1008, 1002.
        assertEquals(List.of(1001, 1008, 1003, 1002), codes);
        assertEquals("USD", currencies.get(1));
        // An interstitial answers only onHide; onResult is heard in the rewarded test instead.
        assertEquals(List.of("hide"), answers.heard);
        assertEquals(0, withText(content(main), "Interstitial ad inters-unit-1").size());
        List<JSONObject> sent = sdkAdEvents();
        // Three events are sent for four codes: revenue, click and hide, and the revenue is 0.002
        // because the stub MaxAd pays that per impression.
        assertEquals(3, sent.size());
        assertEquals("revenue", sent.get(0).getString("ad_action"));
        assertEquals(0.002, sent.get(0).getDouble("ad_revenue"), 1e-9);
        assertEquals("click", sent.get(1).getString("ad_action"));
        assertEquals("hide", sent.get(2).getString("ad_action"));
        assertEquals("inters", sent.get(2).getString("ad_type"));
        assertEquals("AdInstIntersVideo", sent.get(2).getString("ad_inst_type"));
        assertEquals("max_ad", sent.get(2).getString("ad_plug_name"));

        // only level-10 events (shown, revenue) pass a control level of 10
        XASdkAD.Inst().getControl().setEventReportLevel(10L);
        // 31 seconds is past the 30000 ms default show space of AdInstIntersVideo, so the second
        // show is allowed.
        idle(31000);
        assertTrue(show("showInters", answers));
        click(main, "Close");
        assertEquals(4, sdkAdEvents().size());
        assertEquals("revenue", sdkAdEvents().get(3).getString("ad_action"));
    }

    @Test
    public void aSecondInterstitialWaitsForThePacing() {
        MainActivity main = startMain().get();
        // With only the interstitial video enabled, the pacing checked is that type's 30000 ms
        // show space.
        XASdkAD.Inst().getControl().setInstEnables(new int[]{AdInst.InstType.AdInstIntersVideo.ordinal()});
        assertTrue(show("showInters", null));
        click(main, "Close");
        idle(3000);
        // Three and six seconds after the close are still inside the 30000 ms space; after another
        // 25 seconds, 31 in all, it has passed.
        assertFalse(show("showInters", null));
        idle(3000);
        assertFalse(show("showInters", null));
        idle(25000);
        assertTrue(show("showInters", null));
    }

    @Test
    public void aRewardShowAnswersItsResultOnceWhenHidden() throws Exception {
        MainActivity main = startMain().get();
        Answers answers = new Answers();
        assertTrue(show("showVideo", answers));
        click(main, "Close");
        // The result carries reward=true and arrives once, with no separate hide answer.
        assertEquals(List.of("result reward=true"), answers.heard);
        // With no click the events sent are revenue and then hide, so index 1 is the hide, which
        // carries the reward flag.
        assertTrue(sdkAdEvents().get(1).getBoolean("ad_is_reward"));
    }

    @Test
    public void theThirdFailedLoadTakesTheAdOutOfTheRotation() throws Exception {
        // An empty unit id makes every stub load fail, through MaxError.forUnitId.
        metaData().putString("MAX_AD_INTERS_ID", "");
        restart();
        startMain();
        idle(10000);
        // Within 10 seconds the plug makes three load attempts and then logs once that it stops
        // loading this inst type; after that, a show cannot use the type even when it is the only
        // one enabled.
        assertEquals(3, logs("XASDK-ctl", "IntersVideoAd load id").size());
        assertEquals(1, logs("XASdk-MaxAdCtrl", "stop loading: AdInstIntersVideo").size());
        XASdkAD.Inst().getControl().setInstEnables(new int[]{AdInst.InstType.AdInstIntersVideo.ordinal()});
        assertFalse(show("showInters", null));
    }

    @Test
    public void revenueIsSummedInStorageUntilItReachesTheThreshold() throws Exception {
        MainActivity main = startMain().get();
        for (int shows = 1; shows <= 3; shows++) {
            assertTrue(show("showInters", null));
            click(main, "Close");
            idle(31000);
            if (shows < 3) {
                // Each impression adds 0.002 to the stored sum, giving 0.002 after the first show
                // and 0.004 after the second.
                assertEquals(0.002 * shows, StoreUtils.getFloat(app(), "TRACK_COUNT_REVENUE", -1), 1e-6);
            }
        }
        // The third impression brings the sum to 0.006, which reaches the threshold: the stored
        // value returns to 0 and a single sdk_ad event reports count_revenue 0.006.
        assertEquals(0, StoreUtils.getFloat(app(), "TRACK_COUNT_REVENUE", -1), 0);
        List<JSONObject> counted = new ArrayList<>();
        for (JSONObject event : sdkAdEvents()) {
            if (event.has("count_revenue")) {
                counted.add(event);
            }
        }
        assertEquals(1, counted.size());
        assertEquals(0.006, counted.get(0).getDouble("count_revenue"), 1e-6);
    }

    @Test
    public void resumeClosesOnlyAClickedTemplateAdAndOnlyWhenTheControlAllows() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity main = controller.get();
        assertTrue(show("showInters", null));
        // A plain interstitial stays up through a pause and resume; only the template ad below is
        // closed on resume.
        controller.pause().resume();
        assertEquals(1, withText(content(main), "Interstitial ad inters-unit-1").size());
        click(main, "Close");

        XASdkAD.Inst().getControl().setInstEnables(new int[]{AdInst.InstType.AdInstNativeTmpInters.ordinal()});
        // Ten seconds lets the newly enabled template inst load before it is shown.
        idle(10000);
        assertTrue(show("showInters", null));
        View template = withText(content(main), "Native ad native-template-1").get(0);
        controller.pause().resume();
        assertTrue(template.isShown());
        click(main, "Install");
        // A click made while the control does not allow click-close leaves the ad up after resume.
        controller.pause().resume();
        assertTrue(template.isShown());
        XASdkAD.Inst().getControl().setIntersAdClickClose(true);
        // Turning click-close on does not act on the earlier click: a resume right after it still
        // leaves the ad shown.
        controller.pause().resume();
        assertTrue(template.isShown());
        click(main, "Install");
        // A click made while click-close is allowed, followed by a resume, closes the template ad.
        controller.pause().resume();
        assertFalse(template.isShown());
    }
}
