/*
 * Source of remote config: reqRemotveConfig answers through the callback, and the two getters read
 * a single value or all of them.
 */
package com.lanmera.sdk.sdk.plugs;

import org.json.JSONObject;

/**
 * A remote-config source handed to XASdk.setRemoveConfigPlug by the host.
 */
public interface IRemoteConfigPlug {
    interface IReqRemoveConfig {
        void callback(JSONObject config);
    }

    void reqRemotveConfig(IReqRemoveConfig callback);

    String getRemoteConfig(String key);

    JSONObject getAllRemoteConfig();
}
