/*
 * Part of the stand-in for the AppLovin MAX ad service (an ad network this project cannot reach):
 * only the members that the MAX plug calls. Loads answer on the main looper with an ad for the
 * given unit id (an empty unit id fails), shows put up plain placeholder views, and each
 * impression pays a small revenue.
 */
package com.applovin.mediation;

public class MaxError {
    private final String message;

    public MaxError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Gives the same text as getMessage here; the real one gives the mediated network's own
     * message.
     */
    public String getMediatedNetworkErrorMessage() {
        return message;
    }

    public String getWaterfall() {
        return "AppLovin";
    }

    /**
     * The answer to a load: an empty unit id fails.
     */
    public static MaxError forUnitId(String adUnitId) {
        return adUnitId == null || adUnitId.isEmpty() ? new MaxError("ad unit id is empty") : null;
    }
}
