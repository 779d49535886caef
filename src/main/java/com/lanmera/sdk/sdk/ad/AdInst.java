/*
 * Holds the load and show state machine shared by every ad instance. load moves loadState from
 * UNLOAD to LOADING, and onLoad from the subclass moves it to LOADED or back to UNLOAD. ready2show
 * and isShow together decide isReady. Callers pick a ready instance and call show, and the
 * subclass reports through onShow and onHide. tick reloads an instance once it is back to UNLOAD
 * and not showing.
 */
package com.lanmera.sdk.sdk.ad;

import android.util.Log;

/**
 * Base of an ad instance. The public steps init, load, show, hide and tick run the do* steps of
 * the subclass; the subclass reports back through onLoad, onShow, onHide and onAdClick, which
 * keep the state and send the events: 1001 shown, 1002 hidden, 1003 clicked, 1005 load failed,
 * 1006 loaded, 1007 show failed.
 */
public abstract class AdInst {
    // XASdkADControl keys its show spaces by InstType ordinal, so this order stays.
    public enum AdType {AdTypeBanner, AdTypeInters, AdTypeVideo, AdTypeSplash, AdTypeDIY}

    public enum InstType {AdInstInters, AdInstIntersVideo, AdInstNativeInters, AdInstNativeTmpInters}

    public enum LoadState {UNLOAD, LOADING, LOADED}

    public interface IAdInstListener {
        void onHide(AdInst ad);
    }

    /**
     * The caller of a show: onResult once a reward show is hidden, otherwise onHide.
     */
    public interface IAdResult {
        void onResult(XASdkADEvent event);

        void onHide();
    }

    public AdType type;
    public InstType instType;
    protected String[] idList = new String[0];
    protected IAdInstListener listener;
    protected IAdResult result;
    protected boolean asReward;
    protected boolean isShow;
    protected boolean sucShow;
    protected boolean ready2show;
    protected LoadState loadState = LoadState.UNLOAD;
    protected int errorLoadNumber;
    protected long recordShowTime;
    protected long reloadByShowSpace;
    protected long sucShowTime;
    protected long lastHideTime;
    // the id of idList to load next; a failed load moves on to the next one
    private int idIndex;

    public void setListener(IAdInstListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready2show && !isShow;
    }

    public long getLastHideTime() {
        return lastHideTime;
    }

    public void init() {
        doInit();
    }

    public void load() {
        // The LOADING guard keeps a single load in flight; an empty id list means the instance
        // never loads.
        if (loadState == LoadState.LOADING || idList.length == 0) {
            return;
        }
        loadState = LoadState.LOADING;
        // The index wraps over the ids. With ["a", "b"] the first load uses a; a failure moves
        // idIndex to 1, so the next load uses b, and another failure brings it back to a.
        doLoad(idList[idIndex % idList.length]);
    }

    /**
     * The caller picks a ready instance; one that is not loaded reports a failed show.
     */
    public void show(IAdResult result, boolean asReward) {
        this.result = result;
        this.asReward = asReward;
        // Set before doShow so that isReady is false while the show is under way.
        isShow = true;
        doShow();
    }

    public void hide() {
        if (isShow) {
            doHide();
        }
    }

    /**
     * Loads again an ad that is not loaded, such as one that was hidden.
     */
    public void tick() {
        // A showing instance is not reloaded, and a LOADING or LOADED one is left alone.
        if (loadState == LoadState.UNLOAD && !isShow) {
            load();
        }
        doTick();
    }

    protected void doInit() {
    }

    protected void doLoad(String id) {
        logD("load " + id);
    }

    protected void doShow() {
    }

    protected void doHide() {
    }

    protected void doTick() {
    }

    protected void onLoad(boolean isLoad, XASdkADEvent event) {
        if (isLoad) {
            loadState = LoadState.LOADED;
            ready2show = true;
            errorLoadNumber = 0;
            doDispatchEvent(1006, event);
        } else {
            loadState = LoadState.UNLOAD;
            ready2show = false;
            // errorLoadNumber counts failures in a row, since a success sets it back to 0.
            errorLoadNumber++;
            idIndex++;
            doDispatchEvent(1005, event);
        }
    }

    protected XASdkADEvent onShow(boolean showSuc, XASdkADEvent event) {
        // A failed show clears isShow along with ready2show, so only a new load makes the instance
        // ready again.
        isShow = showSuc;
        sucShow = showSuc;
        ready2show = false;
        if (showSuc) {
            sucShowTime = System.currentTimeMillis();
            doDispatchEvent(1001, event);
        } else {
            // A load already in flight keeps LOADING, so the guard in load still holds; otherwise
            // the instance becomes loadable again on the next tick.
            if (loadState != LoadState.LOADING) {
                loadState = LoadState.UNLOAD;
            }
            doDispatchEvent(1007, event);
        }
        return event;
    }

    protected abstract void onHide();

    protected void onAdClick(XASdkADEvent event) {
        doDispatchEvent(1003, event);
    }

    /**
     * A hide asked for by the SDK's own close control.
     */
    protected void hideBySdk() {
        hide();
    }

    protected XASdkADEvent genAdEvent() {
        XASdkADEvent event = new XASdkADEvent();
        event.type = type;
        event.instType = instType;
        // The reward flag is the one from the last show call.
        event.isReward = asReward;
        return event;
    }

    protected void doDispatchEvent(int code, XASdkADEvent event) {
        XASdkAD.Inst().dispatchEvent(code, event);
    }

    protected void logD(String msg) {
        Log.d("XASdk-AdInst", instType + " " + msg);
    }
}
