/*
 * Reporter for custom events, with or without a level, and for user properties.
 */
package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * An event reporter registered with XASdk.addRepartPlug.
 */
public interface IReportPlug {
    void customEvent(String eventName, JSONObject data);

    void customEvent(int level, String eventName, JSONObject data);

    void setUserProperty(JSONObject data);
}
