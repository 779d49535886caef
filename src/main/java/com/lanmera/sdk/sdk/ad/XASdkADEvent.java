/*
 * Carries one ad event's data to the control and the listeners. The text fields start empty rather
 * than null, while eventParams starts null and the numbers and success start at zero and false.
 */
package com.lanmera.sdk.sdk.ad;

import org.json.JSONObject;

/**
 * One ad event, as an ad instance reports it through XASdkAD.dispatchEvent.
 */
public class XASdkADEvent {
    public AdInst.AdType type;
    public AdInst.InstType instType;
    public String plugName = "";
    public double revenue;
    public String revenueCurrency = "";
    public String adChannel = "";
    public String adGroup = "";
    public String adIdea = "";
    public String adChannelIdea = "";
    public String adChannelIdeaPos = "";
    public int rewardAmount;
    public boolean isReward;
    public String message = "";
    public String displayName = "";
    public JSONObject eventParams;
    public boolean success;
}
