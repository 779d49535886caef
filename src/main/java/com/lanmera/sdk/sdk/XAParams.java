/*
 * Wraps the meta-data Bundle with typed reads that never fail on a missing key: text reads fall
 * back to null or an empty string, and getInt falls back to 0.
 */
package com.lanmera.sdk.sdk;

import android.os.Bundle;

/**
 * The &lt;application&gt; meta-data of the host app. Numbers and booleans arrive as Integer or
 * Boolean, so the text getters give their text and getInt takes a number or its text.
 */
public class XAParams {
    private Bundle bundle;

    public XAParams(Bundle bundle) {
        this.bundle = bundle;
    }

    public boolean contains(String key) {
        return bundle.containsKey(key);
    }

    /**
     * The value as text, or null for a missing key.
     */
    public String getRealString(String key) {
        Object val = bundle.get(key);
        return val == null ? null : String.valueOf(val);
    }

    /**
     * The value as text; a missing key gives an empty string.
     */
    public String getString(String key) {
        String val = getRealString(key);
        return val == null ? "" : val;
    }

    /**
     * A missing or non-numeric value gives 0.
     */
    public int getInt(String key) {
        Object val = bundle.get(key);
        if (val instanceof Number) {
            // A Float of 2.7 gives 2, since intValue truncates.
            return ((Number) val).intValue();
        }
        try {
            // A missing key gives the text "null" and a Boolean gives "true"; both fail to parse
            // and give 0, while the string " 12 " gives 12 after trim.
            return Integer.parseInt(String.valueOf(val).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
