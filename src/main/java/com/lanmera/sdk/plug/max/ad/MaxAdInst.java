/*
 * Adapts the shared AdInst lifecycle to AppLovin MAX ads. Subclasses turn MAX callbacks into
 * XASdkADEvent objects with genMaxEvent or genErrorEvent, tagged with plugName "max_ad", and pass
 * them to onLoad, onShow, onAdClick and onAdRevenue. onLoad forwards interstitial and video load
 * results to adListener and reports some failures to adFailListener. onHide resets the show state,
 * decides whether the ad must reload, delivers any pending reward result and dispatches event
 * 1002.
 */
package com.lanmera.sdk.plug.max.ad;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;

public class MaxAdInst extends AdInst {


    protected MaxAdFailListener adFailListener;

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }
    public void setAdFailListener(MaxAdFailListener listener) {
        adFailListener = listener;
    }

    private AdListener adListener;
    protected XASdkADEvent hideEvent;

    @Override
    protected void onLoad(boolean isLoad, XASdkADEvent event){
        if (type == AdType.AdTypeInters || type == AdType.AdTypeVideo){
            // adListener is called here without a null check, so setAdListener must be called
            // before an interstitial or video instance loads.
            adListener.onLoad(this,isLoad);
        }
        super.onLoad(isLoad,event);
        // Either a connection-failure message or errorLoadNumber reaching 3 calls adError, once.
        if (!isLoad){
            if (event.message.startsWith("Failed to connect to ms.applvn.com")){
                adFailListener.adError(this);
            }
            else if (errorLoadNumber >= 3){
                adFailListener.adError(this);
            }

        }
    }





    /**
     * Starts from genAdEvent so plugName is "max_ad", copies network name, revenue, ad unit id,
     * network placement and format name from the MaxAd, and marks success true. The ad must be
     * non-null.
     */
    protected XASdkADEvent genMaxEvent(MaxAd ad){
        XASdkADEvent adEvent = genAdEvent();
        adEvent.adChannel = ad.getNetworkName();
        adEvent.revenue = ad.getRevenue();
        adEvent.adIdea = ad.getAdUnitId();
        adEvent.adChannelIdeaPos = ad.getNetworkPlacement();
        // MAX reports revenue in US dollars.
        adEvent.revenueCurrency = "USD";
        adEvent.displayName = ad.getFormat().getDisplayName();
        adEvent.success = true;
        return adEvent;
    }

    @Override
    protected XASdkADEvent genAdEvent(){
        XASdkADEvent adEvent = super.genAdEvent();
        adEvent.plugName = "max_ad";
        return adEvent;
    }


    /**
     * Used when no MaxAd exists, such as a failed load. success keeps whatever value genAdEvent
     * gave it.
     */
    protected XASdkADEvent genErrorEvent(String message){
        XASdkADEvent adEvent = genAdEvent();
        adEvent.message = message;
        return adEvent;
    }

    /**
     * Because it builds on genMaxEvent, the result carries the ad's details and success true, plus
     * the message.
     */
    protected XASdkADEvent genMaxErrorEvent(MaxAd ad,String message){
        XASdkADEvent adEvent = genMaxEvent(ad);
        adEvent.message = message;
        return adEvent;
    }

    /**
     * Releases the native ad that a loader loaded and the loader itself, before the next load
     * makes a new one. Either may be null.
     */
    protected static void releaseNative(MaxNativeAdLoader loader, MaxAd ad){
        if (loader != null) {
            if (ad != null) {
                // The ad is destroyed through its loader while that loader is still alive, and
                // only then is the loader destroyed.
                loader.destroy(ad);
            }
            loader.destroy();
        }
    }

    protected void onAdRevenue(MaxAd ad){
        Log.d("XASdk-MaxAdInst","onAdRevenue ");
        // Dispatches event id 1008 with the ad's revenue details. Each subclass registers this
        // method as its loader's revenue listener.
        XASdkAD.Inst().dispatchEvent(1008,genMaxEvent(ad));
    }

    @Override
    protected void onHide() {
        // A hide while nothing is showing returns at once, so repeated hides do nothing more.
        if(!isShow){
            return;
        }
        logD("onHide");
        // Show time adds up across shows. With recordShowTime 25000 and sucShowTime 10000 ms ago,
        // it becomes 35000. If that exceeds reloadByShowSpace, the counter resets and a reload is
        // forced. Math.abs keeps the gap positive if the clock goes back.
        if(loadState!=LoadState.LOADING && recordShowTime>0){
            long nowTime = System.currentTimeMillis();
            long space_time = Math.abs(nowTime - sucShowTime );
            recordShowTime += space_time;
            if(recordShowTime>reloadByShowSpace){
                recordShowTime = 0;
                loadState = LoadState.UNLOAD;
            }
            sucShowTime = 0;
        }

        // Any state except LOADING becomes UNLOAD, whether or not the show-time limit above was
        // reached.
        if(loadState != LoadState.LOADING){
            loadState = LoadState.UNLOAD;
        }
        isShow = false;
        sucShow = false;
        ready2show = false;
        lastHideTime = System.currentTimeMillis();
        listener.onHide(this);
        XASdkADEvent adEvent = new XASdkADEvent();
        Log.d("-------------", "onHide: "+asReward);
        // For a reward show, the pending result gets onResult once and is then cleared. Its
        // exceptions are caught so that hiding still completes. Because of this, the onHide call
        // below only reaches a result that took no reward path.
        if(asReward){
            adEvent = genAdEvent();
            if(result!=null){
                try{
                    result.onResult(adEvent);
                    Log.d("=============", "onResult: "+result);
                }catch (Exception e){
                    e.printStackTrace();
                }
                result = null;
            }
        }
        // Event 1002 is dispatched on every hide that passes the isShow check, before asReward is
        // cleared.
        doDispatchEvent(1002,genAdEvent());
        asReward = false;
        if(result!=null){
            result.onHide();
        }


    }

    /**
     * Notifies adListener only if it is set, and keeps the show event in hideEvent before the base
     * class handles it.
     */
    @Override
    protected XASdkADEvent onShow(boolean showSuc,XASdkADEvent event ) {



        if (adListener!=null){
            adListener.onShow(this);
        }

        hideEvent = event;
        return super.onShow(showSuc,event);
    }

    /**
     * 插屏广告点击后关闭广告
     */
    public void InterAdClickClose(){
        // Hides only an instance of type AdInstNativeTmpInters that is currently showing.
        if (instType == InstType.AdInstNativeTmpInters&&isShow){
            hide();
        }
    }

    public void setIdList(String[] ids){
        idList = ids;
    }

    /**
     * Receives load results for interstitial and video ads, and every show.
     */
    public interface AdListener{
        public void onLoad(AdInst ad,boolean result);
        public void onShow(AdInst ad);
    }

    /**
     * Called when a load failure should be reported as an ad error.
     */
    public interface MaxAdFailListener {
        public void adError(AdInst ad);
    }
}
