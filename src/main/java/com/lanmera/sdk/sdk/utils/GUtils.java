/*
 * Reads device and install facts through the SDK's context. isNewUser keeps the first-start day in
 * StoreUtils, so the answer holds across restarts.
 */
package com.lanmera.sdk.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanmera.sdk.sdk.XASdk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GUtils {
    private static final String KEY_FIRST_DAY = "GUtils.firstStartDay";

    /**
     * The ISO country code of the current network, lower case; empty when there is none.
     */
    public static String getNewWorkCountryIso() {
        TelephonyManager tm = (TelephonyManager) XASdk.Inst().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    /**
     * True on the calendar day of the app's first start. That day is stored on the first call.
     */
    public static boolean isNewUser() {
        Context ctx = XASdk.Inst().getContext();
        // The day is a number, so a stored yyyyMMdd value compares directly with today's.
        long today = Long.parseLong(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
        long firstDay = StoreUtils.getLong(ctx, KEY_FIRST_DAY, 0);
        // 0 means no day is stored yet, so the first call stores today and returns true; a call on
        // a later day returns false.
        if (firstDay == 0) {
            firstDay = today;
            StoreUtils.putlong(ctx, KEY_FIRST_DAY, firstDay);
        }
        return firstDay == today;
    }
}
