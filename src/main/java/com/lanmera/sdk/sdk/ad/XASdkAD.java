/*
 * Single dispatcher between ad instances, the lazily built ad control and the registered
 * listeners.
 */
package com.lanmera.sdk.sdk.ad;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes ad events: each one goes first to the ad control, whose pacing reads the show times
 * from it, then to every listener.
 */
public class XASdkAD {
    private static final XASdkAD inst = new XASdkAD();

    private XASdkADControl control;
    private List<ISdkADListener> listeners = new ArrayList<>();

    public static XASdkAD Inst() {
        return inst;
    }

    /**
     * Made when first asked, so XASdk must have its context by then.
     */
    public XASdkADControl getControl() {
        if (control == null) {
            control = new XASdkADControl();
        }
        return control;
    }

    public void addListener(ISdkADListener listener) {
        listeners.add(listener);
    }

    public void dispatchEvent(int code, XASdkADEvent event) {
        // The control sees the event before any listener, so its pacing state is current when they
        // run.
        getControl().onResult(code, event);
        // A copy is walked so that a listener can add listeners during dispatch.
        for (ISdkADListener listener : new ArrayList<>(listeners)) {
            listener.onResult(code, event);
        }
    }
}
