/*
 * Sends analytics events and user properties from the SDK to YFDataAgent, and turns the ad
 * module's events into level-filtered "sdk_ad" events. Events arriving before YFDataAgent reports
 * a successful init are queued in trackCache and replayed once from onInitSuccess. After init,
 * each event gets the current report level and the latest ad-control snapshot, and is dropped if
 * its level is below the control level. Each tracked event also starts a remote-config request,
 * whose callback rebuilds that snapshot through setCtlJson. Small ad revenues are summed in local
 * storage and reported once the total reaches a threshold.
 */
package com.lanmera.sdk.plug.eas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;
import com.lanmera.sdk.sdk.XAParams;
import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.ad.AdInst;
import com.lanmera.sdk.sdk.ad.ISdkADListener;
import com.lanmera.sdk.sdk.ad.XASdkAD;
import com.lanmera.sdk.sdk.ad.XASdkADEvent;
import com.lanmera.sdk.sdk.plugs.IPlug;
import com.lanmera.sdk.sdk.plugs.IRemoteConfigPlug;
import com.lanmera.sdk.sdk.plugs.IReportPlug;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EAS Plug
 */
public class EASPlug implements IPlug {

    private static final String TAG = "XASdk-EAS";
    /**
     * Set only by the init success callback; it decides whether track sends an event or queues it.
     */
    private boolean isInit=false;
    /**
     * Ad-control snapshot; it stays null until a remote-config callback has run setCtlJson with a
     * non-null result.
     */
    private JSONArray ctlJson = null;
    private String CHANNEL;
    /**
     * Makes onActivityCreate register the ad listener only on its first call.
     */
    private boolean hasAdd = false;

    @Override
    public String getName() {
        return "eas";
    }

    /**
     * An event held before init, with the level, name and (already lowercased) params it was
     * tracked with.
     */
    class TrackObj{
        int level;
        String name;
        JSONObject obj;
        TrackObj(int l,String n,JSONObject o){
            level = l;
            name = n;
            obj = o;
        }
    }
    private List<TrackObj> trackCache = new ArrayList<>();
    /**
     * Only the id "track" with at least two arguments does anything; objs[0] and objs[1] are cast
     * unchecked to String and JSONObject. Every path returns null.
     */
    public Object plugCall(String id, Object... objs) {
        if (id.compareTo("track") == 0) {
            if(objs.length<2){
                return null;
            }
            track((String)objs[0], (JSONObject)objs[1]);
        }
        return null;
    }

    @Override
    public void attachBaseContext(Context context) {
        // Routes report calls into this plug; calls without a level reach track at level 6.
        XASdk.Inst().addRepartPlug(new IReportPlug() {
            @Override
            public void customEvent(String eventName,  JSONObject eventArgObj) {
                track(eventName,eventArgObj);
            }

            @Override
            public void setUserProperty(JSONObject eventArgObj) {
                // User properties go straight to YFDataAgent, without the init queue or the level
                // filter.
                YFDataAgent.trackUserSet(eventArgObj.toString());
                Log.d(TAG ,"track user set: "+eventArgObj);
            }

            @Override
            public void customEvent(int level, String eventName,  JSONObject eventArgObj) {
                track(level,eventName,eventArgObj);
            }
        });
    }

    /**
     * A null result leaves the previous snapshot in place.
     */
    private void setCtlJson(JSONObject result){
        if(null != result){
            try {
                // All values are read before any is put, so a key of the wrong type throws before
                // the first put and leaves ctlJson as an empty array.
                ctlJson = new JSONArray();

                // Each missing key falls back to the default shown, e.g. no
                // "time_intersshow_after_reward" gives 60.
                long time_intersshow_after_reward = result.has("time_intersshow_after_reward") ? result.getLong("time_intersshow_after_reward") : 60;
                long time_intersshow_after_inters_newuser = result.has("time_intersshow_after_inters_newuser") ? result.getLong("time_intersshow_after_inters_newuser") : 10;
                long time_intersshow_after_inters_olduser = result.has("time_intersshow_after_inters_olduser") ? result.getLong("time_intersshow_after_inters_olduser") : 10;
                boolean isshow_banner = result.has("isshow_banner") ? result.getBoolean("isshow_banner") : true;
                boolean isshow_inters = result.has("isshow_inters") ? result.getBoolean("isshow_inters") : true;
                boolean isshow_video = result.has("isshow_video") ? result.getBoolean("isshow_video") : true;
                boolean isreport_ad_event = result.has("isreport_ad_event") ? result.getBoolean("isreport_ad_event") : true;
                long num_intersshow_newuser = result.has("num_intersshow_newuser") ? result.getLong("num_intersshow_newuser") : 0;

                String ad_control_inst_enables = result.has("ad_control_inst_enables") ? result.getString("ad_control_inst_enables") : "";
                String ad_control_inst_show_space = result.has("ad_control_inst_show_space") ? result.getString("ad_control_inst_show_space") : "";
                String admob_inter_video_ad_pos_id = result.has("admob_inter_video_ad_pos_id") ? result.getString("admob_inter_video_ad_pos_id") : "";
                String admob_video_ad_pos_id = result.has("admob_video_ad_pos_id") ? result.getString("admob_video_ad_pos_id") : "";

                long event_report_level = result.has("event_report_level") ? result.getLong("event_report_level") : 5;
                long num_intersshow_olduser = result.has("num_intersshow_olduser") ? result.getLong("num_intersshow_olduser") : 0;
                boolean inters_ad_click_close = result.has("inters_ad_click_close") ? result.getBoolean("inters_ad_click_close") : false;
                long open_splash_ad_num = result.has("open_splash_ad_num") ? result.getLong("open_splash_ad_num") : 0;

                String ad_native_inters_style = result.has("ad_native_inters_style") ? result.getString("ad_native_inters_style") : "3;1;1;1";
                String ad_user_change_control = result.has("ad_user_change_control") ? result.getString("ad_user_change_control") : "0;0;0;0;0;0";
                // The array is positional with 18 string entries, so readers of ad_control depend
                // on this order; adding or moving a put shifts every later index.
                ctlJson.put(""+time_intersshow_after_reward);
                ctlJson.put(""+time_intersshow_after_inters_newuser);
                ctlJson.put(""+time_intersshow_after_inters_olduser);
                ctlJson.put(""+isshow_banner);
                ctlJson.put(""+isshow_inters);
                ctlJson.put(""+isshow_video);
                ctlJson.put(""+isreport_ad_event);
                ctlJson.put(""+num_intersshow_newuser);
                ctlJson.put(ad_control_inst_enables);
                ctlJson.put(ad_control_inst_show_space);
                ctlJson.put(admob_inter_video_ad_pos_id);
                ctlJson.put(admob_video_ad_pos_id);
                ctlJson.put(""+event_report_level);
                ctlJson.put(""+num_intersshow_olduser);
                ctlJson.put(""+inters_ad_click_close);
                ctlJson.put(""+open_splash_ad_num);
                ctlJson.put(ad_native_inters_style);
                ctlJson.put(ad_user_change_control);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Events tracked without a level, including the revenue total, use level 6.
     */
    private void track(String eventName, JSONObject params){
        this.track(6,eventName,params);
    }
    private void track(int level,String eventName, JSONObject params){
        // The "xa_init" event is neither queued nor sent.
        if(eventName.equals("xa_init")){
            Log.d(TAG ,"track limit: "+eventName);
            return;
        }
        // Keys are copied, lowercased in the root locale, into a new object, so the caller's
        // object is not touched by the puts below. Keys that differ only in case collapse into
        // one, and the value that survives follows key iteration order.
        if(params != null) {
            JSONObject paramsLowerCase = new JSONObject();
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String keyLowerCase = key.toLowerCase(Locale.ROOT);
                try {
                    paramsLowerCase.put(keyLowerCase, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params = paramsLowerCase;
        }
        // Before init the event is only queued, so the level check and ad_control use the values
        // in force when it is replayed.
        if (isInit) {
            long ctl_report_level = XASdkAD.Inst().getControl().getEventReportLevel();
            try {
                if(params == null){
                    params = new JSONObject();
                }
                // xa_report_level is added before the check, so dropped events log it too.
                params.put("xa_report_level",ctl_report_level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For example, with a control level of 5, a level-2 load_failed event is dropped while
            // a level-6 event is sent; equal levels pass.
            if(level < ctl_report_level){
                Log.e(TAG ,"level: "+level +": control: "+ctl_report_level);
                Log.e(TAG ,"track fail:"+eventName + ":" + params.toString());
                return;
            }
            // Every sent event starts a refresh; the ad_control below uses whatever ctlJson holds
            // now, not the result of this request.
            XASdk.Inst().reqRemoteConfig(new IRemoteConfigPlug.IReqRemoveConfig() {
                @Override
                public void callback(JSONObject result) {
                    JSONObject object = XASdk.Inst().getAllRemoteConfig();
                    setCtlJson(object);
                }
            });
            try {
                // ad_control is stored as the array's JSON text, not as a nested array.
                if(ctlJson!=null) {
                    Log.d(TAG,"ad_control: "+ctlJson.toString());
                    params.put("ad_control", ctlJson.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e(TAG ,"eventName "+eventName + " params " + params);
            YFDataAgent.trackEvents(eventName, params.toString());
        } else {
            trackCache.add(new TrackObj(level,eventName,params));
        }
    }


    @Override
    public void onAppCreate(Application app) {
        XAParams params = XASdk.Inst().getMetaParams();
        // The channel is read on every call, before the guard below.
        CHANNEL = params.contains("EAS_CHANNEL") ? params.getString("EAS_CHANNEL") : "_default";
        if(isInit)
        {
            return;
        }
        //开启log日志打印
        YFDataAgent.setLogSwitch(true);
        // Log output is switched on before init.
        YFDataAgent.init(app, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
                // Set before the replay so the replayed calls send instead of appending to
                // trackCache while it is being iterated.
                isInit = true;
                if(trackCache.size()>0){
                    for(TrackObj obj:trackCache ){
                        // Replayed events keep the level they were tracked at.
                        track(obj.level,obj.name,obj.obj);
                    }
                }
                trackCache.clear();
                Log.d(TAG,"onInitSuccess");
            }

            @Override
            public void onInitFailed(String msg) {
                Log.d(TAG,"onInitFailed "+msg);
            }
        });
        // Runs right after init is requested, without waiting for its result.
        setProperties();
    }
    @Override
    public void onActivityCreate(Activity context, Bundle saveInstanceState) {
        if(!hasAdd) {
            // Read once at registration, so later changes to this control do not affect the
            // listener.
            final boolean reportEvent = XASdkAD.Inst().getControl().getReportEventEnable();
            XASdkAD.Inst().addListener(new ISdkADListener() {
                @Override
                public void onResult(int event, Object args) {
                    if(reportEvent && args!=null) {
                        XASdkADEvent adEvent = (XASdkADEvent) args;
                        JSONObject json = event2Json(event,adEvent);
                        try {
                            String adAction = json.getString("ad_action");
                            // Events with no mapped action (for example 1001, 1006, 1007 or a
                            // banner hide) are not tracked.
                            if("".equals(adAction)){
                                return;
                            }
                            trackAdLevel(event,"sdk_ad",json);
                            if("revenue".equals(adAction)){
                                // This cast requires ad_revenue to have been stored as a Double.
                                double revenue = (Double)json.get("ad_revenue");
                                trackCountRevenue(revenue,0.005);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            hasAdd = true;
        }
    }
    /**
     * Maps ad events to report levels: 1001 and 1008 give 10, 1002 to 1004 and 1007 give 5, 1005
     * and 1006 give 2, and any other event is not tracked.
     */
    private void trackAdLevel(int event, String eventName, JSONObject json){
        switch (event){
            case 1001:
            case 1008:
                track(10,eventName,json);
                break;
            case 1002:
            case 1003:
            case 1004:
            case 1007:
                track(5,eventName,json);
                break;
            case 1005:
            case 1006:
                track(2,eventName,json);
                break;
            default:
                break;
        }
    }
    private double count = 0;
    // Accumulates ad revenue in local storage and reports it once it reaches max
    private void trackCountRevenue(double revenue,double max){
        Context ctx = XASdk.Inst().getContext();
        // The stored total is a float, so small revenues lose precision. For example, stored 0.003
        // plus 0.001 gives 0.004, which is saved; a later 0.002 makes 0.006, which is reported.
        count = revenue + StoreUtils.getFloat(ctx,"TRACK_COUNT_REVENUE",0f) ;
        // Reaching max exactly also reports.
        if(count >= max){
            JSONObject params = new JSONObject();
            try {
                params.put("count_revenue",count);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            track("sdk_ad",params);
            Log.d(TAG,"track revenue  countRevenue : " + count);
            // The stored total is reset whatever track does with the event (send, queue or drop by
            // level).
            StoreUtils.putFloat(ctx,"TRACK_COUNT_REVENUE",0f);
        }else{
            Log.d(TAG,"store revenue  countRevenue : " + count);
            StoreUtils.putFloat(ctx,"TRACK_COUNT_REVENUE", (float) count);
        }
    }
    @Override
    public void onActivityRestart() {

    }

    @Override
    public void onActivityStart() {

    }

    @Override
    public void onActivityResume() {
        Log.d(TAG,"onActivityResume");
    }

    @Override
    public void onActivityPause() {
        Log.d(TAG,"onActivityPause");
    }

    @Override
    public void onActivityStop() {

    }

    @Override
    public void onActivityDestory() {

    }
    /**
     * Returns "" for any event without an action, which makes the listener skip it.
     */
    private String getActionType(int event,String adType){
        String adAction = "";
        switch (event)
        {
            case 1005:
                adAction = "load_failed";
                break;
            case 1002:
                // A banner hide keeps the empty action, so banner hides are never reported.
                if(!adType.equals("banner")) {
                    adAction = "hide";
                }
                break;
            case 1003:
                adAction = "click";
                break;
            case 1004:
                adAction = "result";
                break;
            case 1008:
                adAction = "revenue";
                break;
            default:
                adAction = "";
                break;
        }
        return adAction;
    }
    /**
     * Builds the flat "sdk_ad" payload from an ad event; JSON errors are printed and the partly
     * filled object is still returned.
     */
    private JSONObject event2Json(int event,XASdkADEvent adEvent){
        JSONObject json = new JSONObject();
        String adType = parseAdType(adEvent.type);
        String adAction = getActionType(event,adType);
        try {
            json.put("ad_action",adAction);
            json.put("ad_plug_name",adEvent.plugName);
            json.put("ad_type",adType);
            json.put("ad_inst_type",adEvent.instType.toString());
            json.put("ad_revenue",adEvent.revenue);
            json.put("ad_channel",adEvent.adChannel);
            json.put("ad_group",adEvent.adGroup);
            json.put("ad_idea",adEvent.adIdea);
            json.put("ad_channel_idea",adEvent.adChannelIdea);
            json.put("ad_channel_idea_pos",adEvent.adChannelIdeaPos);
            json.put("ad_reward_amount",adEvent.rewardAmount);
            json.put("ad_is_reward",adEvent.isReward);
            json.put("ad_message",adEvent.message);
            json.put("ad_display_name",adEvent.displayName);
            // Extra params are put last, so they overwrite standard keys of the same name,
            // ad_action included, which the listener reads afterwards.
            if(adEvent.eventParams!=null){
                Iterator<String> iterator = adEvent.eventParams.keys();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    json.put(key,adEvent.eventParams.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Video ads are reported as "reward"; any other type maps to an empty string.
     */
    private String parseAdType(AdInst.AdType type){
        switch (type){
            case AdTypeBanner: return "banner";
            case AdTypeInters: return "inters";
            case AdTypeVideo: return "reward";
            case AdTypeSplash:return "splash";
            case AdTypeDIY:return "DIY";
            default:break;
        }
        return "";
    }

    /**
         *赋予公共属性: 渠道号
         */
    private void setProperties()
    {

        JSONObject properties = new JSONObject();
        try {
            // The channel comes from the EAS_CHANNEL meta param, or "_default".
            properties.put("Channel", CHANNEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YFDataAgent.setSuperProperties(properties);
        YFDataAgent.trackUserSet(properties.toString());

        //注册时间,首次赋予
        JSONObject registerProperties = new JSONObject();
        try {
            // The time is formatted by getTodayData with millisecond precision.
            registerProperties.put("RegisterTime", getTodayData("yyyy-MM-dd HH:mm:ss.SSS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        YFDataAgent.trackUserSetOnce(registerProperties.toString());
    }


    /**
     * Formats the current time with the given pattern in the device's default time zone;
     * Locale.CHINA only affects locale-dependent text such as month or day names.
     */
    public  String getTodayData(String timeType)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(timeType, Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }
}
