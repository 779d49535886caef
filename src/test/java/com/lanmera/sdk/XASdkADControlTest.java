/*
 * Exercises the rules XASdkADControl uses to decide whether an interstitial may show. These are
 * the wait after an ad hides, the number of early checks refused for new and old users, and the
 * per-inst enable list and show spaces. A hide is simulated by dispatching code 1002 through
 * XASdkAD, the last code an interstitial close produces in MaxAdCtrlTest. The control hears it,
 * and time then moves with idle.
 */
package com.lanmera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADControl;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import org.junit.Test;

public class XASdkADControlTest extends AppTestBase {
    private static void hidden(AdInst.AdType type) {
        XASdkADEvent event = new XASdkADEvent();
        event.type = type;
        // instType is fixed; only the AdType decides which wait applies.
        event.instType = AdInst.InstType.AdInstInters;
        XASdkAD.Inst().dispatchEvent(1002, event);
    }

    @Test
    public void newUserWaitsTheIntervalAfterAnInterstitialAndAfterAVideo() {
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertTrue(control.getIntersEnable());
        hidden(AdInst.AdType.AdTypeInters);
        // For a new user, the wait after an interstitial ends within 5 seconds, and the wait after
        // a video lasts between 9 and 10 seconds.
        assertFalse(control.getIntersEnable());
        idle(5000);
        assertTrue(control.getIntersEnable());
        hidden(AdInst.AdType.AdTypeVideo);
        idle(9000);
        assertFalse(control.getIntersEnable());
        idle(1000);
        assertTrue(control.getIntersEnable());
    }

    @Test
    public void anOldUserSkipsTheFirstScenesOfTheSessionThenWaitsItsInterval() {
        // A stored first-start day makes the control use its old-user settings.
        StoreUtils.putlong(app(), "GUtils.firstStartDay", 20200101);
        XASdkADControl control = XASdkAD.Inst().getControl();
        control.serNumIntersShowOldUser(2);
        control.setTimeIntersShowAfterIntersOldUser(8000);
        // With the old-user count at 2, the first two checks answer no and the third yes; after a
        // hide the 8000 ms wait applies, so the check is still closed at 7 s and open at 8 s.
        assertFalse(control.getIntersEnable());
        assertFalse(control.getIntersEnable());
        assertTrue(control.getIntersEnable());
        hidden(AdInst.AdType.AdTypeInters);
        idle(7000);
        assertFalse(control.getIntersEnable());
        idle(1000);
        assertTrue(control.getIntersEnable());
    }

    @Test
    public void theSceneCountOfANewUserIsKeptAcrossRestarts() throws Exception {
        XASdkADControl control = XASdkAD.Inst().getControl();
        control.setNumIntersShowNewUser(2);
        // A check made while disabled answers no; after enabling, the count of 2 gives no, no,
        // then yes.
        control.setIntersEnable(false);
        assertFalse(control.getIntersEnable());
        control.setIntersEnable(true);
        assertFalse(control.getIntersEnable());
        assertFalse(control.getIntersEnable());
        assertTrue(control.getIntersEnable());
        // The count is kept in storage, so after restart the same setting of 2 answers yes at the
        // first check.
        assertEquals(3, StoreUtils.getLong(app(), "XASdkAdControl.numIntersFlag", 0));
        restart();
        XASdkAD.Inst().getControl().setNumIntersShowNewUser(2);
        assertTrue(XASdkAD.Inst().getControl().getIntersEnable());
    }

    @Test
    public void instEnablesListOrdinalsAndShowSpacesHaveDefaults() {
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertTrue(control.checkInstEnable(AdInst.InstType.AdInstInters));
        control.setInstEnables(new int[]{AdInst.InstType.AdInstNativeInters.ordinal()});
        assertTrue(control.checkInstEnable(AdInst.InstType.AdInstNativeInters));
        assertFalse(control.checkInstEnable(AdInst.InstType.AdInstInters));
        // Show spaces default to 30000 ms and are set by ordinal.
        assertEquals(30000, control.getInstShowSpace(AdInst.InstType.AdInstIntersVideo));
        control.setInstShowSpace(AdInst.InstType.AdInstInters.ordinal(), 1000);
        assertEquals(1000, control.getInstShowSpace(AdInst.InstType.AdInstInters));
    }
}
