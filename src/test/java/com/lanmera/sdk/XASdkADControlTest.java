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
        event.instType = AdInst.InstType.AdInstInters;
        XASdkAD.Inst().dispatchEvent(1002, event);
    }

    @Test
    public void newUserWaitsTheIntervalAfterAnInterstitialAndAfterAVideo() {
        XASdkADControl control = XASdkAD.Inst().getControl();
        assertTrue(control.getIntersEnable());
        hidden(AdInst.AdType.AdTypeInters);
        assertFalse(control.getIntersEnable());
        idle(5000);
        assertTrue(control.getIntersEnable());
        hidden(AdInst.AdType.AdTypeVideo);
        idle(9000);
        assertFalse(control.getIntersEnable());
        idle(1000);
        assertTrue(control.getIntersEnable());
    }
}
