/*
 * Part of the stand-in for the YFDataAgent analytics client (see YFDataAgent).
 */
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();

    void onInitFailed(String msg);
}
