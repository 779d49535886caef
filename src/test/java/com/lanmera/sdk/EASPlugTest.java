/*
 * Checks what the SDK reports under the YFDataAgent log tag. Events sent before init are held and
 * replayed, and events below the ad control's report level are dropped. User properties and the
 * once-only register time go out, and events carry the ad control after a remote-config answer.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.XASdkAD;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EASPlugTest extends AppTestBase {
    private static JSONObject sent(String eventName) throws Exception {
        List<String> lines = logs("YFDataAgent", "event " + eventName + " ");
        // Exactly one matching line is required, and the JSON is cut from its first brace.
        assertEquals(eventName, 1, lines.size());
        return new JSONObject(lines.get(0).substring(lines.get(0).indexOf('{')));
    }

    @Test
    public void eventsBeforeInitAreCachedThenSentWithLowercasedKeys() throws Exception {
        XASdk.Inst().customEvent("Level_Up", new JSONObject().put("Level_ID", 3));
        XASdk.Inst().customEvent("xa_init", new JSONObject());
        // Nothing is reported before the main looper runs, even after xa_init was asked for.
        assertEquals(Collections.emptyList(), logs("YFDataAgent", "event"));
        idle(100);
        // Keys given by the game come out lower case, so Level_ID becomes level_id, while Channel
        // and xa_report_level 5 are added by the SDK.
        assertEquals(Arrays.asList("event Level_Up {\"Channel\":\"example\",\"level_id\":3,\"xa_report_level\":5}"),
                logs("YFDataAgent", "event"));
        XASdk.Inst().customEvent("xa_init", new JSONObject());
        // A second xa_init adds no event line.
        assertEquals(1, logs("YFDataAgent", "event").size());
    }

    @Test
    public void eventsBelowTheControlLevelAreDroppedAndReplayedOnesKeepTheirLevel() throws Exception {
        XASdkAD.Inst().getControl().setEventReportLevel(7L);
        XASdk.Inst().customEvent(10, "cachedHigh", null);
        XASdk.Inst().customEvent(6, "cachedLow", null);
        idle(100);
        XASdk.Inst().customEvent(6, "low", null);
        XASdk.Inst().customEvent(7, "high", null);
        // Both the cached and the live level-6 events are dropped, and both events that go out
        // carry xa_report_level 7.
        assertEquals(Arrays.asList("event cachedHigh {\"Channel\":\"example\",\"xa_report_level\":7}",
                "event high {\"Channel\":\"example\",\"xa_report_level\":7}"), logs("YFDataAgent", "event"));
    }

    @Test
    public void userPropertiesGoOutAsGivenAndTheRegisterTimeIsSetOnce() throws Exception {
        XASdk.Inst().setUserProperty(new JSONObject().put("VIP_Level", 2));
        assertEquals(Arrays.asList("user set {\"Channel\":\"example\"}", "user set {\"VIP_Level\":2}"),
                logs("YFDataAgent", "user set {"));
        String first = logs("YFDataAgent", "user set once").get(0);
        assertTrue(first.contains("RegisterTime"));
        idle(2000);
        restart();
        // After 2 idled seconds and a restart, the set-once line repeats word for word, so
        // RegisterTime keeps its first value.
        assertEquals(Arrays.asList(first, first), logs("YFDataAgent", "user set once"));
    }

    @Test
    public void eventsCarryTheAdControlOnceARemoteConfigAnswerCame() throws Exception {
        remoteConfig.put("isshow_inters", false).put("ad_native_inters_style", "2;0;0;0");
        idle(100);
        XASdk.Inst().customEvent("first", null);
        handInRemoteConfig();
        XASdk.Inst().customEvent("second", null);
        // The first event went out before any plug answered, so it has no ad_control.
        assertFalse(sent("first").has("ad_control"));
        JSONArray adControl = new JSONArray(sent("second").getString("ad_control"));
        assertEquals(18, adControl.length());
        // The entries are strings; index 4 follows isshow_inters and index 16 follows the style
        // string from the remote answer.
        assertEquals("60", adControl.get(0));
        assertEquals("false", adControl.get(4));
        assertEquals("2;0;0;0", adControl.get(16));
    }
}
