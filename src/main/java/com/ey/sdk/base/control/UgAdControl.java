/*
 * Central ad controller kept as one shared instance. It restores stored counters and a saved
 * interstitial order at startup, and it copies remote config values into its fields. For each show
 * request it decides whether a banner, interstitial, native or video may appear and which holder
 * shows it. Holders come from AdHolderManager's per-type map: this class forwards lifecycle calls
 * to every holder in it and replaces its interstitial list when reordering. Gating combines
 * in-memory counters, counters stored through StoreUtils, the last interstitial and rewarded show
 * times, and semicolon-separated config strings parsed on each check. init must run first, since
 * context, login days and stored counters are set there.
 */
package com.ey.sdk.base.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ey.sdk.base.app.ApplicationHolder;
import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.common.utils.StoreUtils;
import com.ey.sdk.base.common.utils.ToolUtils;
import com.ey.sdk.base.core.ad.impl.AdConfigManager;
import com.ey.sdk.base.core.ad.impl.AdHolder;
import com.ey.sdk.base.core.ad.impl.AdHolderManager;
import com.ey.sdk.base.core.ad.impl.EventTracker;
import com.ey.sdk.base.core.ad.impl.FirebaseManager;
import com.ey.sdk.base.core.ad.impl.PromoteAdManager;
import com.ey.sdk.base.model.AdInstType;
import com.ey.sdk.base.model.AdType;
import com.ey.sdk.base.model.EasyParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UgAdControl {
    /**
     * Keys under which StoreUtils keeps this class's counters, login-day data, the interstitial
     * position order and the user-change control string across launches.
     */
    private static final String KEY_NUM_INTERS_FLAG = "numIntersFlag";
    private static final String KEY_INTERS_OLD_SHOW_NUM = "intersOldShowNum";
    private static final String KEY_NATIVE_SHOW_NUM = "nativeShowNum";
    private static final String KEY_NATIVE_DIS_NUM = "nativeDisNum";
    private static final String KEY_UN_LOGIN_DAY = "UN_LOGIN_DAY";
    private static final String KEY_UN_LAST_LOGIN_DATE = "UN_LAST_LOGIN_DATE";
    private static final String KEY_UN_FIRST_START_GAME = "UN_FIRST_START_GAME";
    private static final String KEY_UN_START_DAY = "UN_START_DAY";
    private static final String KEY_USER_CHANGE_CONTROL = "user_change_control";
    private static final String KEY_POS_ID_SORTS = "posId_sorts";
    /**
     * Set by init and used for every StoreUtils read and write, so any method touching stored
     * values needs init to have run first.
     */
    public Context context;
    /**
     * Filled by getInstance on its first call and returned unchanged after that.
     */
    public static UgAdControl instance;
    /**
     * Time of the last rewarded show, set by setLastVideoShow; 0 means none yet, which turns off
     * the after-reward window in isLimited.
     */
    public long lastVideoShowTime = 0L;
    /**
     * Stored count of interstitial requests blocked for new users; isLimited blocks while it is
     * below numIntersShowNewUser and bumps it on each block.
     */
    public int numInterFlag;
    /**
     * Stored daily count of old-user native interstitials shown through showOldNative; reset on a
     * new day by updateLoginDays and compared with the fourth field of oldUserAdx.
     */
    public int intersOldShowNum = 0;
    /**
     * Stored daily native count, reset on a new day; checkNativeLimit lets natives through only
     * while it is below the fourth field of nativeInterAdx.
     */
    public int nativeShowNum = 0;
    /**
     * Stored count of times computeNativeDisLimit returned the configured margin; updateLoginDays
     * does not reset it, so once it reaches the fourth field of nativeTopDis the default margin
     * comes back for good.
     */
    public int nativeDisNum = 0;
    /**
     * True after setBannerHideAndShow(false); isLimited then blocks banner shows until a later
     * call with true.
     */
    public boolean bottomFlag = false;
    /**
     * Five semicolon fields read by computeNativeDisLimit: enable, hours since first start, calls
     * to wait, maximum uses, margin to return.
     */
    public String nativeTopDis = "0;0;0;0;0";

    /**
     * Taken from remote config and handed out by getNextStyle; nothing in this class parses it.
     */
    public String nextStyle = "0;0";

    //流程控制
    public int timeIntersAfterReward = 10 * 1000; // 看完广告后，X秒内不再展示插屏
    /**
     * In-memory count of qualifying checkOldUserLimit calls made before the old-user path may
     * open; not stored, so it starts at 0 in each process.
     */
    public int numInterOldFlag;
    /**
     * Six semicolon integers in three pairs (IntersVideo, Video, NativeInters), each a mode and a
     * threshold read by isNewUserId; stored together with the saved interstitial order.
     */
    public String userChangeControl = "0;0;0;0;0;0";
    /**
     * Four semicolon fields read by checkNativeLimit: enable (must be 1), days since first start,
     * calls to wait, daily native maximum.
     */
    public String nativeInterAdx = "0;0;0;0";
    /**
     * Four semicolon fields read by checkOldUserLimit: enable, days since first start, calls to
     * wait, daily old-user show maximum; set through parseOldUserAdFlag.
     */
    public String oldUserAdx = "0;0;0;0";

    //新用户功能
    public int timeIntersAfterInterNewUser = 10 * 1000; // 显示插屏后，X秒时间内不再显示插屏
    public int timeIntersAfterInterOldUser = 10 * 1000; // 显示插屏后，X秒时间内不再显示插屏
    public int numIntersShowNewUser = 0; //新用户前X次进游戏不展示插屏
    public int numIntersShowOldUser = 0; //老用户前X次进游戏不展示插屏
    public String nativeInterStyle = "3;1;1;0";//x;y;z;j
    public int numShowAfterInterNewUser = 0; //新用户显示插屏时，可以限定其后X次显示时不展示插屏
    public int numShowAfterInterOldUser = 0; //老用户显示插屏时，可以限定其后X次显示时不展示插屏
    /**
     * Set from the first field of oldUserAdx; when true, show may route an interstitial request to
     * a ready IntersVideo holder flagged as aim.
     */
    public boolean oldUserAdFlag = false;

    public int percentRevenueUpload = 100; //100%

    /**
     * Lowest level isCanReportEvent accepts; lower levels are refused.
     */
    public int eventReportLevel = 5;
    /**
     * Country list matched by substring in isCanReportEvent; lowercased when set from remote
     * config, and the word all admits every country.
     */
    public String eventCountry = "br;vn;mx;us;ar;th;es;tr;de;fr;it;in;gb;cn;hk";
    /**
     * Empty by default, which makes isCanReportEvent skip the country check.
     */
    public String countryCode = "";
    /**
     * Lowest app version code allowed to report events; the default 0 lets any version through.
     */
    public int eventVersion = 0;
    public String gaid = "";

    /**
     * Seeded from the banner_full init parameter and returned by isBannerFull.
     */
    public boolean bannerFull = false;
    //统一池子是否显示
    public boolean openCloseFlag = true;

    //统计计算是否可以展示
    public int newUserIntersCount = 0;
    /**
     * Post-show skip counter: addAdCount sets it and its new-user twin to 1 after an interstitial,
     * and isLimited counts it up through the skip window; 0 means no interstitial yet, so nothing
     * is skipped.
     */
    public int oldUserIntersCount = 0;
    /**
     * Returned by getAdCloseCount; nothing in this class changes it.
     */
    public int adCloseCount = 1;
    public long lastIntersShowTime = 0;//上次插屏显示时间
    /**
     * Per-process count of old-user interstitial requests, pre-incremented in isLimited, so the
     * first numIntersShowOldUser requests of each run are blocked.
     */
    public int oldUserShowCount = 0;
    /**
     * Returned by isHtFcFlag; nothing in this class changes it.
     */
    public boolean htFcFlag = true;
    public boolean reportFlag = false;
    /**
     * When true, pickBestInter tries the native interstitial before the interstitial at each
     * index.
     */
    public boolean nativeFirstShow = false;
    public boolean promoteBannerFlag = false;
    /**
     * One-banner mode: with more than one banner holder, refreshBannerVisibility shows the first
     * holder that can show and hides the rest.
     */
    public boolean bannerOne = true;
    /**
     * Set from remote config and returned by getMtTimeDelay.
     */
    public int mtTimeDelay = 0;

    /**
     * Last applied or restored interstitial position string; a non-empty value makes pickBestInter
     * follow list order, and initRometeConfig does not re-sort for a value equal to it.
     */
    public String posIdSorts = "";

    public static UgAdControl getInstance() {
        if (instance == null) {
            instance = new UgAdControl();
        }
        return instance;
    }

    public String getBannerPos() {
        return "";
    }

    public int getAdCloseCount() {
        return adCloseCount;
    }

    /**
     * 获取统一池子是否开关
     */
    public boolean getOpenCloseFlag() {
        // Only reports the field; nothing in this class sets openCloseFlag to false.
        Log.i("getOpenCloseFlag ==================== flag:" + openCloseFlag);
        return openCloseFlag;
    }

    /*初始化*/
    public void init(Context context, EasyParams params) {
        // Context must be set before updateLoginDays, which reads and writes stored login data
        // with it; the daily counters are loaded afterwards, so a day change has already reset
        // them in storage.
        this.context = context;
        // 更新登录信息
        this.updateLoginDays();
        numInterFlag = StoreUtils.getInt(context, KEY_NUM_INTERS_FLAG, 0);
        intersOldShowNum = StoreUtils.getInt(context, KEY_INTERS_OLD_SHOW_NUM, 0);
        nativeShowNum = StoreUtils.getInt(context, KEY_NATIVE_SHOW_NUM, 0);
        nativeDisNum = StoreUtils.getInt(context, KEY_NATIVE_DIS_NUM, 0);
        // Ad configuration is read from params first; banner_full overrides the default false only
        // when present.
        AdConfigManager.getInstance().init(params);
        if (params.contains("banner_full")) {
            bannerFull = params.getBoolean("banner_full");
        }
        //sort
        String sort = loadPosIdSorts(this.context);
        if (!TextUtils.isEmpty(sort)) {
            posIdSorts = sort;
            sortInterAds(sort);
        }

        Log.d("control ==================== banner full:" + bannerFull);
    }

    /**
     * 初始化firebase
     */
    public void initFirebase(Context context, boolean isTestUser) {
        // Firebase is set up before the event tracker is started on the same context.
        FirebaseManager.getInstance().init(context, isTestUser);
        EventTracker.getInstance().init(context);
    }

    /* 默认配置 */
    public Map<String, Object> getDefConfig() {
        // Default remote config values, with time windows in seconds; initRometeConfig multiplies
        // time keys by 1000 when applying them.
        Map<String, Object> defConfig = new HashMap<>();
        defConfig.put("ad_user_change_control", "0;0;0;0;0;0");
        defConfig.put("time_intersshow_after_inters_newuser", 10);
        defConfig.put("time_intersshow_after_inters_olduser", 10);
        defConfig.put("num_intersshow_newuser", 0);
        defConfig.put("num_intersshow_olduser", 0);
        defConfig.put("event_report_level", 5);
        defConfig.put("ad_native_inters_style", "3;1;1;0");
        return defConfig;
    }

    /*获取ECPM等级*/
    public String getEcpmLevel() {
        return AdConfigManager.getInstance().getEcpmLevel();
    }

    /*更新配置*/
    public void initRometeConfig(JSONObject json) {
        // Each key is matched by substring, so prefixed or suffixed keys also count, and in the
        // else-if chain the first listed pattern wins. Time values arrive in seconds and are
        // stored in milliseconds, e.g. 15 becomes 15000. The try wraps the whole loop, so a value
        // getInt cannot read stops the remaining keys, while fields set before it stay changed.
        Log.d("initRometeConfig ===================== " + json.toString());
        try {
            AdConfigManager.getInstance().updateConfig(json);
            JSONObject allJson = new JSONObject();
            boolean matched;
            // Default name for the sort key; replaced by the actual matching key so the later
            // lookup in allJson finds it.
            String posIdSortKey = "posid_sort";
            for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
                matched = false;
                String key = iter.next();
                if (key.contains("ad_user_change_control")) {
                    userChangeControl = json.getString(key);
                    matched = true;
                } else if (key.contains("time_intersshow_after_reward")) {
                    timeIntersAfterReward = json.getInt(key) * 1000;
                    matched = true;
                } else if (key.contains("time_intersshow_after_inters_newuser")) {
                    timeIntersAfterInterNewUser = json.getInt(key) * 1000;
                    matched = true;
                } else if (key.contains("time_intersshow_after_inters_olduser")) {
                    timeIntersAfterInterOldUser = json.getInt(key) * 1000;
                    matched = true;
                } else if (key.contains("num_intersshow_newuser")) {
                    numIntersShowNewUser = json.getInt(key);
                    matched = true;
                } else if (key.contains("num_intersshow_olduser")) {
                    numIntersShowOldUser = json.getInt(key);
                    matched = true;
                } else if (key.contains("num_intersshow_after_inters_newuser")) {
                    numShowAfterInterNewUser = json.getInt(key);
                    matched = true;
                } else if (key.contains("num_intersshow_after_inters_olduser")) {
                    numShowAfterInterOldUser = json.getInt(key);
                    matched = true;
                } else if (key.contains("percent_revenue_upload")) {
                    percentRevenueUpload = json.getInt(key);
                    matched = true;
                } else if (key.contains("event_report_level")) {
                    eventReportLevel = json.getInt(key);
                    matched = true;
                } else if (key.contains("native_top_dis")) {
                    nativeTopDis = json.getString(key);
                    matched = true;
                } else if (key.contains("ad_native_inters_style")) {
                    nativeInterStyle = json.getString(key);
                    matched = true;
                } else if (key.contains("nativeinters_adx")) {
                    nativeInterAdx = json.getString(key);
                    matched = true;
                }else if (key.contains("olduser_adx")) {
                    // Both old-user keys feed the same parser, so whichever comes later in key
                    // iteration overwrites the other.
                    parseOldUserAdFlag(json.optString(key));
                    matched = true;
                }else if (key.contains("olduser_tmp_adx")) {
                    parseOldUserAdFlag(json.optString(key));
                    matched = true;
                } else if (key.contains("next_style")) {
                    nextStyle = json.optString(key);
                    matched = true;
                } else if (key.contains("event_country")) {
                    eventCountry = json.getString(key).toLowerCase();
                    matched = true;
                } else if (key.contains("event_version")) {
                    eventVersion = json.getInt(key);
                    matched = true;
                } else if (key.contains("native_first_show")) {
                    nativeFirstShow = json.optBoolean(key);
                    matched = true;
                } else if (key.contains("banner_one")) {
                    bannerOne = json.optBoolean(key);
                    matched = true;
                }else if (key.contains("mt_time_delay")) {
                    mtTimeDelay = json.getInt(key);
                    matched = true;
                } else if (key.contains("posid_sort")) {
                    posIdSortKey = key;
                    matched = true;
                }
                if (matched) {
                    // Every matched key, posid_sort included, goes into the tracked report with
                    // its value read as a string.
                    allJson.put(key, json.getString(key));
                }
            }
            // The report is sent only when at least one key matched, with the device id and
            // available memory appended. The interstitial order is re-sorted only when the
            // posid_sort value differs from the one already applied.
            if (allJson.length() > 0) {
                allJson.put("user_gaid", gaid);
                allJson.put("system_runtime_memory", ToolUtils.getAvailRuntimeMemory(context));
                Log.d("track user RometeConfig ===================== " + allJson);
                EventTracker.getInstance().trackUserConfig(allJson.toString());

                //设置排序
                if (allJson.has(posIdSortKey) && !posIdSorts.equals(allJson.getString(posIdSortKey))) {
                    sortInterAds(allJson.optString(posIdSortKey));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBannerFull() {
        return bannerFull;
    }

    /**
     * Forwards the activity to every holder of every type; onResume, onPause and onDestroy below
     * walk the same map the same way.
     */
    public void onCreate(Activity context) {
        Map<AdType, List<AdHolder>> adhs = AdHolderManager.getInstance().getAdHolderMap();
        for (Map.Entry<AdType, List<AdHolder>> entry : adhs.entrySet()) {
            List<AdHolder> allAdHolderList = entry.getValue();
            for (int i = 0; i < allAdHolderList.size(); i++) {
                AdHolder adHolder = allAdHolderList.get(i);
                adHolder.onCreate(context);
            }
        }
    }

    public void onResume() {
        Map<AdType, List<AdHolder>> adhs = AdHolderManager.getInstance().getAdHolderMap();
        for (Map.Entry<AdType, List<AdHolder>> entry : adhs.entrySet()) {
            List<AdHolder> allAdHolderList = entry.getValue();
            for (int i = 0; i < allAdHolderList.size(); i++) {
                AdHolder adHolder = allAdHolderList.get(i);
                adHolder.onResume();
            }
        }
    }

    public void onPause() {
        Map<AdType, List<AdHolder>> adhs = AdHolderManager.getInstance().getAdHolderMap();
        for (Map.Entry<AdType, List<AdHolder>> entry : adhs.entrySet()) {
            List<AdHolder> allAdHolderList = entry.getValue();
            for (int i = 0; i < allAdHolderList.size(); i++) {
                AdHolder adHolder = allAdHolderList.get(i);
                adHolder.onPause();
            }
        }
    }

    public void onDestroy() {
        Map<AdType, List<AdHolder>> adhs = AdHolderManager.getInstance().getAdHolderMap();
        for (Map.Entry<AdType, List<AdHolder>> entry : adhs.entrySet()) {
            List<AdHolder> allAdHolderList = entry.getValue();
            for (int i = 0; i < allAdHolderList.size(); i++) {
                AdHolder adHolder = allAdHolderList.get(i);
                adHolder.onDestroy();
            }
        }
    }

    public boolean isReady(AdType adType) {
        Log.d("isReady ================================ adType:" + adType.getAdType());
        // With auto open configured, an interstitial counts as ready without checking holders;
        // otherwise one loaded holder or a promoted ad of the type is enough.
        if (adType.equals(AdType.Inters) && AdConfigManager.getInstance().isAutoOpen()) {
            return true;
        } else {
            boolean result = hasLoadedAd(adType);
            Log.d(adType.getAdType() + " getAdEnable ============================= flag:" + result);
            return result;
        }
    }

    public void show(AdType adType, String from) {
        // A limited interstitial still fires the manager's close callback, so the caller's flow
        // goes on as if the ad had closed; other limited types return silently.
        boolean limit = isLimited(adType);
        if (limit) {
            Log.d(adType + " show ================================ limit");
            if (adType.equals(AdType.Inters)) {
                AdHolderManager.getInstance().onAdClose(adType.getAdType());
            }
            return;
        }

        // Banners skip holder selection; refreshBannerVisibility decides which banner views
        // appear.
        if (adType.equals(AdType.Banner)) {
            refreshBannerVisibility();
        } else {
            AdHolder adHolder = null;
            // Interstitial and native requests are recorded with the config manager before a
            // holder is picked, even if none is then found.
            if (adType.equals(AdType.Inters) || adType.equals(AdType.Native)) {
                AdConfigManager.getInstance().recordAdShow();
            }

            //原生激励显示
            if (adType.equals(AdType.Inters) && oldUserAdFlag && isInterAndNativeReady() && checkOldUserLimit()) {
                adHolder = findReadyInterAd(AdInstType.IntersVideo);
                if (null != adHolder) {
                    adHolder.setAim(true);
                    Log.i("show aim ================================ inters");

                } else {
                    adHolder = pickBestAd(adType);
                }
            } else {
                adHolder = pickBestAd(adType);
            }

            if (adHolder != null) {
                // A video request that resolved to an interstitial holder is flagged and also
                // recorded as a show; a native request served by an interstitial holder is flagged
                // but not recorded again.
                if (adType.equals(AdType.Video) && adHolder.getAdType().equals(AdType.Inters)) {
                    adHolder.setVideoTurnInters(true);
                    Log.i("show video ================================ trun inters");

                    if (adHolder.getAdType().equals(AdType.Inters)) {
                        AdConfigManager.getInstance().recordAdShow();
                    }

                } else if (adType.equals(AdType.Native) && adHolder.getAdType().equals(AdType.Inters)) {
                    adHolder.setNativeTurnInters(true);
                }
                adHolder.setFrom(from);
                adHolder.show();
            } else {
                // With no holder, an interstitial request falls back to a promoted ad, or fires
                // the close callback when there is none; video and native requests end with
                // nothing shown.
                if (adType.equals(AdType.Inters)) {
                    boolean intersFlag = PromoteAdManager.getInstance().hasAd(adType.getAdType());
                    if (!intersFlag) {
                        Log.d(adType + " onclose ================================ no ad");
                        AdHolderManager.getInstance().onAdClose(adType.getAdType());
                    } else {
                        PromoteAdManager.getInstance().showAd(adType.getAdType());
                    }
                }
            }
        }
    }

    public void hide(AdType adType) {
        List<AdHolder> adhs = AdHolderManager.getInstance().getAdHolderMap().get(adType);
        if (adhs != null) {
            for (int i = 0; i < adhs.size(); i++) {
                AdHolder adHolder = adhs.get(i);
                // A banner holder with a view is just set GONE when one-banner mode is off or it
                // is the only holder, keeping the view for refreshBannerVisibility to show again;
                // every other holder gets hide().
                if (adType.equals(AdType.Banner) && adHolder.getAdView() != null
                        && (!bannerOne||adhs.size() == 1)) {
                    adHolder.getAdView().setVisibility(View.GONE);
                } else {
                    adHolder.hide();
                }
            }
        }
    }

    public void setPromoteBannerFlag(boolean promoteBannerFlag) {
        this.promoteBannerFlag = promoteBannerFlag;
    }

    public boolean isPromoteBannerFlag() {
        return promoteBannerFlag;
    }

    public void setBannerHideAndShow(boolean flag) {
        // Does nothing while the manager itself hides banners. A request to show is dropped while
        // a patch or interstitial holder has a view. Otherwise bottomFlag records a hide so
        // isLimited keeps later banner shows blocked, and every banner view plus the promoted
        // banner view follows the flag.
        if (!AdHolderManager.getInstance().isBannerHide()) { // banner is hide by control
            if (flag) {
                if (hasNativeInterAd()) {
                    return;
                }
            }
            bottomFlag = !flag;
            List<AdHolder> adHolders = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Banner);
            if (adHolders != null) {
                for (int i = 0; i < adHolders.size(); i++) {
                    AdHolder adHolder = adHolders.get(i);
                    if (adHolder.getAdView() != null) {
                        adHolder.getAdView().setVisibility(flag ? View.VISIBLE : View.GONE);
                    }
                }
            }
            if (PromoteAdManager.getInstance().getBannerView() != null) {
                PromoteAdManager.getInstance().getBannerView().setVisibility(flag ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void setPathHideAndShow(boolean flag) {
        Log.i("setPathHideAndShow ==================== flag:" + flag);
        // Toggles the view of every patch holder that has one; holders without a view are skipped.
        List<AdHolder> adHolders = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Patch);
        if (adHolders != null) {
            for (int i = 0; i < adHolders.size(); i++) {
                AdHolder adHolder = adHolders.get(i);
                if (adHolder.getAdView() != null) {
                    adHolder.getAdView().setVisibility(flag ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    public boolean isHaveNativeInterShow() {
        // True as soon as any interstitial holder has a view attached.
        List<AdHolder> adHolders = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
        if (adHolders != null) {
            for (int i = 0; i < adHolders.size(); i++) {
                AdHolder adHolder = adHolders.get(i);
                if (adHolder.getAdView() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getMarginDis() {
        // Each call also moves the counters in computeNativeDisLimit, so every call counts toward
        // its wait and use limits.
        return computeNativeDisLimit();
    }

    public void setReportEable(boolean flag) {
        reportFlag = flag;
    }

    public boolean getReportFlag() {
        return reportFlag;
    }

    /*事件上报*/
    public boolean isCanReportEvent(int level) {
        // Three gates must all pass: the level is at least eventReportLevel (level 4 fails against
        // the default 5); the app version code is not below eventVersion; and the country, when
        // known, appears in eventCountry unless that list is empty or contains all. The country
        // test is a substring match, so us passes against the default list.
        if (level < eventReportLevel) {
            Log.e("level: " + level + " control: " + eventReportLevel);
            return false;
        }
        // The version gate is skipped while context is still null.
        if (context != null && eventVersion > ToolUtils.getAppVersionCode(context)) {
            Log.e("versionMin: " + eventVersion + " control: " + ToolUtils.getAppVersionCode(context));
            return false;
        }
        if (!TextUtils.isEmpty(countryCode)) {
            if (!TextUtils.isEmpty(eventCountry) && !eventCountry.contains("all") && !eventCountry.contains(countryCode)) {
                Log.e("countryCode: " + countryCode + " control: " + eventCountry);
                return false;
            }
        }
        return true;
    }

    public void setWaterfallName(AdInstType instType, String name) {
        AdConfigManager.getInstance().setWaterfallName(instType, name);
    }

    public boolean isBannerOne() {
        return bannerOne;
    }

    public boolean isBottomFlag() {
        return bottomFlag;
    }

    //当前界面是否为主界面
    public boolean isMainActivity() {
        return ApplicationHolder.getForeGroundFlag();
    }

    public int getPercentRevenueUpload() {
        return percentRevenueUpload;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void addAdCount(String adType, String adInstType) {
        // Bumps the stored per-type count kept under the type string plus _count; isNewUserByCount
        // reads the same key.
        int count = StoreUtils.getInt(context, adType + "_count", 0);
        StoreUtils.putInt(context, adType + "_count", ++count);

        // A native interstitial also counts as a native show.
        if (adType.equals(AdType.Inters.getAdType()) && adInstType.equals(AdInstType.NativeInters.getAdInstType())) {
            count = StoreUtils.getInt(context, AdType.Native.getAdType() + "_count", 0);
            StoreUtils.putInt(context, AdType.Native.getAdType() + "_count", ++count);
        }

        // Any interstitial restarts both post-show skip counters at 1 and the interval clock that
        // isLimited compares against.
        if (adType.equals(AdType.Inters.getAdType())) {
            newUserIntersCount = 1;
            oldUserIntersCount = 1;
            lastIntersShowTime = System.currentTimeMillis();
        }

    }

    public boolean isNewUserId(AdType adType, AdInstType adInstType) {
        // Takes the pair for the instance type from userChangeControl: prev selects the mode (1
        // counts shows of the type, any other positive value counts login days) and next is the
        // threshold. Example: 1;3;0;0;2;5 makes IntersVideo new while fewer than 3 interstitials
        // were counted, Video never new, and NativeInters new while fewer than 5 login days were
        // counted. A string without six fields, or a pair with a zero, gives false.
        int prev = 0, next = 0;
        boolean result = false;
        String type = "";
        String[] sorts = userChangeControl.split(";");
        if (sorts.length == 6) {
            switch (adInstType) {
                case IntersVideo:
                    prev = Integer.parseInt(sorts[0]);
                    next = Integer.parseInt(sorts[1]);
                    type = AdType.Inters.getAdType();
                    break;
                case Video:
                    prev = Integer.parseInt(sorts[2]);
                    next = Integer.parseInt(sorts[3]);
                    type = AdType.Video.getAdType();
                    break;
                case NativeInters:
                    prev = Integer.parseInt(sorts[4]);
                    next = Integer.parseInt(sorts[5]);
                    type = AdType.Native.getAdType();
                    break;
                default:
                    break;
            }
            if (prev > 0 && next > 0) {
                result = isNewUserByCount(type, prev, next);
            }
        }
        return result;
    }

    public boolean isAutoOpen() {
        return AdConfigManager.getInstance().isAutoOpen();
    }

    public void addNumNativeShowLimit() {
        // Daily native counter read by checkNativeLimit; stored at once so it survives restarts
        // until updateLoginDays resets it.
        nativeShowNum++;
        StoreUtils.putInt(context, KEY_NATIVE_SHOW_NUM, nativeShowNum);
    }

    public void addNativeDisLimit() {
        // Stored at once; updateLoginDays leaves this total untouched.
        nativeDisNum++;
        StoreUtils.putInt(context, KEY_NATIVE_DIS_NUM, nativeDisNum);
    }

    public boolean isHtFcFlag() {
        return htFcFlag;
    }

    public String getAdNativeInterStyle() {
        return nativeInterStyle;
    }

    public String getNextStyle() {
        return nextStyle;
    }

    public int getMtTimeDelay() {
        return mtTimeDelay;
    }

    public boolean getAdReady(AdType adType) {
        // True if any holder of the type is ready; unlike hasLoadedAd it ignores promoted ads and
        // tests isReady rather than isLoaded.
        List<AdHolder> adhs = AdHolderManager.getInstance().getAdHolderMap().get(adType);
        if (adhs.size() > 0) {
            for (int i = 0; i < adhs.size(); i++) {
                AdHolder hb = adhs.get(i);
                if (hb.isReady()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 激励后可以展示一个原生插屏
     */
    public void showOldNative() {
        // Shows the first ready NativeInters holder as an old-user native and counts it against
        // the daily cap that checkOldUserLimit reads; with none ready nothing is shown or counted.
        AdHolder hb = findReadyInterAd(AdInstType.NativeInters);
        if (null != hb) {
            incrementIntersOldShowNum(context);
            hb.setOldNative(true);
            hb.show();
        }
    }

    public final void hideOtherBanners(AdHolder aim) {
        // Hides every banner holder except the given one, compared by reference.
        List<AdHolder> adhs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Banner);
        for (int i = 0; i < adhs.size(); i++) {
            AdHolder hb = adhs.get(i);
            if (aim == hb) {
                continue;
            }
            hb.hide();
        }
    }

    public final AdHolder findReadyInterAd(AdInstType instType) {
        // Returns the first ready interstitial holder, in current list order, whose instance-type
        // string contains the requested one; the match is by substring, not equality.
        List<AdHolder> hbs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
        if (hbs.size() > 0) {
            for (int i = 0; i < hbs.size(); i++) {
                AdHolder hb = hbs.get(i);
                if (hb.getAdInstType().contains(instType.getAdInstType()) && hb.isReady()) {
                    return hb;
                }
            }
        }
        return null;
    }

    /**
     * 该类型是否有已加载的广告位，或推广广告可用
     */
    public final boolean hasLoadedAd(AdType adType) {
        // A loaded holder is enough here even if it is not ready to show; failing that, a promoted
        // ad of the same type counts.
        List<AdHolder> hbs = AdHolderManager.getInstance().getAdHolderMap().get(adType);
        if (hbs.size() > 0) {
            for (int i = 0; i < hbs.size(); i++) {
                AdHolder hb = hbs.get(i);
                if (hb.isLoaded()) {
                    return true;
                }
            }
        }
        if (PromoteAdManager.getInstance().hasAd(adType.getAdType())) {
            return true;
        }
        return false;
    }

    /*计算banner是否可以显示*/
    public final void refreshBannerVisibility() {
        // A holder with a view that may stay on screen is simply made visible. In one-banner mode
        // with several holders that branch never applies, so the first holder whose canShow is
        // true is shown, all others are hidden and the loop stops.
        List<AdHolder> adhs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Banner);
        if (adhs.size() > 0) {
            for (int i = 0; i < adhs.size(); i++) {
                AdHolder hb = adhs.get(i);
                if (hb.getAdView() != null && (!bannerOne||adhs.size() == 1)) {
                    hb.getAdView().setVisibility(View.VISIBLE);
                } else {
                    if (hb.canShow()) {
                        hb.show();
                        // 其它广告位全部隐藏
                        if (bannerOne && adhs.size() > 1) {
                            hideOtherBanners(hb);
                            break;
                        }
                    }
                }
            }
        }
    }

    //计算广告是否显示
    public final boolean isLimited(AdType adType) {
        // Returns true to block the show. Interstitials pass up to four checks in order (startup
        // count, post-show skip count, interval since the last interstitial, interval since the
        // last reward), with new- or old-user settings chosen by ToolUtils.isNewUser; natives
        // defer to checkNativeLimit; banners are blocked while hidden; other types are never
        // limited.
        if (adType.equals(AdType.Inters)) {
            Log.d("getIntersEnable ================================ begin");
            long thisTime = System.currentTimeMillis();
            if (ToolUtils.isNewUser(context)) { //new user
                // 新用户前X次进游戏不展示
                Log.d("numInterFlag: " + numInterFlag + ";numIntersshowNewuser: " + numIntersShowNewUser);
                // Example with numIntersShowNewUser 2: the first two requests are blocked as the
                // stored flag goes from 0 to 1 to 2, and the third passes; the count is stored, so
                // blocks add up across launches.
                if (numInterFlag < numIntersShowNewUser) {
                    incrementNumInterFlag(context);
                    return true;
                }
                // 展示插屏后，其后X次不展示
                Log.d("intersIntervalnNumNewUser: " + newUserIntersCount + ";numShowAfterIntersNewUser: " + numShowAfterInterNewUser);
                // After addAdCount sets the counter to 1, a setting of 2 blocks the next two
                // requests (counter 1, then 2) and lets the third through at 3; it stays above the
                // window until the next interstitial resets it.
                if (numShowAfterInterNewUser > 0 && newUserIntersCount > 0 && newUserIntersCount <= numShowAfterInterNewUser) {
                    newUserIntersCount++;
                    return true;
                }
                // N秒内不再展示广告
                Log.d("numInterFlag time: " + Math.abs(thisTime - lastIntersShowTime) + ";timeIntersShowAfterNewUser: " + timeIntersAfterInterNewUser);
                // The gap is an absolute value in milliseconds; while lastIntersShowTime is still
                // 0 the gap is the whole epoch time, so this check passes.
                if (timeIntersAfterInterNewUser > 0 && Math.abs(thisTime - lastIntersShowTime) < timeIntersAfterInterNewUser) {
                    return true;
                }
            } else { // old user
                // 老用户前X次进游戏不展示
                Log.d("numInterFlag: " + numInterFlag + ";numIntersShowOldUser: " + numIntersShowOldUser);
                // With numIntersShowOldUser 2, requests one and two of each process are blocked
                // and the third passes; the counter keeps growing afterwards.
                if (++oldUserShowCount <= numIntersShowOldUser) {
                    return true;
                }
                // 展示插屏后，其后X次不展示
                Log.d("intersIntervalnNumOldUser: " + oldUserIntersCount + ";numShowAfterIntersOldUser: " + numShowAfterInterOldUser);
                if (numShowAfterInterOldUser > 0 && oldUserIntersCount > 0 && oldUserIntersCount <= numShowAfterInterOldUser) {
                    oldUserIntersCount++;
                    return true;
                }
                // N秒内不再展示广告
                Log.d("numInterFlag time: " + Math.abs(thisTime - lastIntersShowTime) + ";timeIntersShowAfterOldUser: " + timeIntersAfterInterOldUser);
                if (timeIntersAfterInterOldUser > 0 && Math.abs(thisTime - lastIntersShowTime) < timeIntersAfterInterOldUser) {
                    return true;
                }
            }

            //激励返回后X秒内
            if (timeIntersAfterReward > 0 && lastVideoShowTime > 0) {
                // Active only after a rewarded show was recorded; with the default 10000 ms, an
                // interstitial asked for 4 seconds after a reward is blocked.
                Log.d("numVideoInterFlag time: " + Math.abs(thisTime - lastVideoShowTime) + ";timeIntersShowAfterReward: " + timeIntersAfterReward);
                if (Math.abs(thisTime - lastVideoShowTime) < timeIntersAfterReward) {
                    return true;
                }
            }

            Log.d("getIntersEnable flag ================================ true");

        } else if (adType.equals(AdType.Native)) {
            if (checkNativeLimit()) {
                return true;
            }

        } else if (adType.equals(AdType.Banner)) {
            // Blocked while the manager hides banners or after setBannerHideAndShow(false) has set
            // bottomFlag.
            if (AdHolderManager.getInstance().isBannerHide()) {
                return true;
            }
            if (bottomFlag) {
                return true;
            }
        }
        return false;

    }

    public final boolean isInterAndNativeReady() {
        // Needs at least one interstitial and one native interstitial holder, each group with a
        // ready instance; an empty group returns false at once.
        List<AdHolder> hbs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
        List<AdHolder> interHbs = AdHolderManager.getInstance().filterByInstType(hbs, AdInstType.IntersVideo.getAdInstType());
        List<AdHolder> nativeHbs = AdHolderManager.getInstance().filterByInstType(hbs, AdInstType.NativeInters.getAdInstType());
        if (interHbs.size() <= 0 || nativeHbs.size() <= 0) {
            return false;
        }

        boolean interFlag = false;
        for (int i = 0; i < interHbs.size(); i++) {
            AdHolder hb = interHbs.get(i);
            if (hb.isReady()) {
                interFlag = true;
                Log.i("getInterAndNativeLoad ==================== adType:" + hb.getAdInstType() + " is ready!");
                break;
            }
        }

        boolean nativeFlag = false;
        for (int i = 0; i < nativeHbs.size(); i++) {
            AdHolder hb = nativeHbs.get(i);
            if (hb.isReady()) {
                nativeFlag = true;
                Log.i("getInterAndNativeLoad ==================== adType:" + hb.getAdInstType() + " is ready!");
                break;
            }
        }

        return interFlag & nativeFlag;
    }

    public final AdHolder pickBestAd(AdType adType) {

        List<AdHolder> hbs = AdHolderManager.getInstance().getAdHolderMap().get(adType);
        if (hbs.size() > 0) {
            // Bidding: the ready holder with the highest revenue wins, ties keep the earlier one,
            // and a revenue of 0 or less is never picked. Example: revenues 0.5 ready, 0.8 not
            // ready and 0.7 ready choose the 0.7 holder.
            if (AdHolderManager.getInstance().isBidding()) {//竞价
                AdHolder hb = null;
                double target = 0.00d;
                for (int i = 0; i < hbs.size(); i++) {
                    AdHolder ehb = hbs.get(i);
                    Log.i("bid ad revenue ==================== adType:" + ehb.getAdInstType() + " target:" + String.format("%.10f", ehb.getRevenue()));
                    if (ehb.isReady() && ehb.getRevenue() > target) {
                        target = ehb.getRevenue();
                        hb = ehb;
                    }
                }

                return hb;
            } else {
                AdHolder hb;

                // Without bidding, non-interstitial types take the first ready holder in list
                // order; interstitials go to pickBestInter.
                if (!adType.equals(AdType.Inters)) {
                    for (int i = 0; i < hbs.size(); i++) {
                        hb = hbs.get(i);
                        Log.i("best ad ==================== adType:" + hb.getAdInstType() + ", posId:" + hb.getPosId());
                        if (hb.isReady()) {
                            return hb;
                        }
                    }
                    return null;
                }

                hb = pickBestInter();
                if (null != hb) {
                    Log.i("best ad ==================== adType:" + hb.getAdInstType() + ", posId:" + hb.getPosId());
                }
                return hb;
            }
        }
        return null;
    }

    /**
     * With a saved sort, returns the first ready holder in list order, which sortInterAds has set.
     * Without one, walks IntersVideo and NativeInters holders index by index. For inters [A,B] and
     * natives [N], the order tried is A, N, B, or N, A, B when nativeFirstShow is set. The loop
     * does not stop early; found keeps the first pick.
     */
    public final AdHolder pickBestInter() {
        AdHolder aim = null;
        List<AdHolder> adhs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
        // posIdSorts can hold the stored value even when init declined to replay it, and then the
        // list keeps the manager's own order.
        if (!TextUtils.isEmpty(posIdSorts)) {
            boolean found = false;
            for (int i = 0; i < adhs.size(); i++) {
                AdHolder adh = adhs.get(i);
                if (adh.isReady() && !found) {
                    aim = adh;
                    Log.i("best ad ==================== index:" + i);
                    found = true;
                }
            }

        } else {
            List<AdHolder> inters = AdHolderManager.getInstance().filterByInstType(adhs, AdInstType.IntersVideo.getAdInstType());
            List<AdHolder> natives = AdHolderManager.getInstance().filterByInstType(adhs, AdInstType.NativeInters.getAdInstType());
            Log.i("best ad ==================== inter size:" + inters.size() + ", native size:" + natives.size());
            if (inters.size() > 0 || natives.size() > 0) {
                boolean found = false;
                // Walks to the length of the longer group; the bounds checks skip the shorter
                // group once it runs out.
                int size = Math.max(inters.size(), natives.size());
                for (int i = 0; i < size; i++) {

                    if (nativeFirstShow) {//先原生
                        if (i < natives.size()) {
                            AdHolder adh = natives.get(i);
                            if (adh.isReady() && !found) {
                                aim = adh;
                                Log.i("best ad ==================== native inter index:" + i);
                                found = true;
                            }
                        }

                        if (i < inters.size()) {
                            AdHolder adh = inters.get(i);
                            if (adh.isReady() && !found) {
                                aim = adh;
                                Log.i("best ad ==================== inter index:" + i);
                                found = true;
                            }
                        }
                    } else {
                        if (i < inters.size()) {
                            AdHolder adh = inters.get(i);
                            if (adh.isReady() && !found) {
                                aim = adh;
                                Log.i("best ad ==================== inter index:" + i);
                                found = true;
                            }
                        }

                        if (i < natives.size()) {
                            AdHolder adh = natives.get(i);
                            if (adh.isReady() && !found) {
                                aim = adh;
                                Log.i("best ad ==================== native inter index:" + i);
                                found = true;
                            }
                        }
                    }

                }
            }
        }

        return aim;
    }

    public final boolean hasNativeInterAd() {
        // True when any patch or interstitial holder has a view; setBannerHideAndShow uses it to
        // refuse showing banners over such a view.
        List<AdHolder> patchHbs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Patch);
        if (patchHbs != null) {
            for (int i = 0; i < patchHbs.size(); i++) {
                AdHolder hb = patchHbs.get(i);
                if (hb.getAdView() != null) {
                    return true;
                }
            }
        }

        List<AdHolder> hbs = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
        if (hbs != null) {
            for (int i = 0; i < hbs.size(); i++) {
                AdHolder hb = hbs.get(i);
                if (hb.getAdView() != null) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isBannerHide() {
        return AdHolderManager.getInstance().isBannerHide();
    }

    //获取每天登陆天数
    public final void updateLoginDays() {
        // On the first call of a new calendar day, login days go up by one and both daily counters
        // are reset in memory and storage; the last-login time is rewritten on every call. The
        // first-start time is stored once, and the hour and day counts in computeNativeDisLimit,
        // checkNativeLimit and checkOldUserLimit are measured from it.
        long lastDate = StoreUtils.getLong(context, KEY_UN_LAST_LOGIN_DATE, 0L);
        int day = StoreUtils.getInt(context, KEY_UN_LOGIN_DAY, 0);
        if (ToolUtils.isSameDate(lastDate, System.currentTimeMillis()) == false) {
            StoreUtils.putInt(context, KEY_UN_LOGIN_DAY, day + 1);

            this.intersOldShowNum = 0;
            StoreUtils.putInt(context, KEY_INTERS_OLD_SHOW_NUM, intersOldShowNum);

            this.nativeShowNum = 0;
            StoreUtils.putInt(context, KEY_NATIVE_SHOW_NUM, nativeShowNum);
        }
        StoreUtils.putlong(context, KEY_UN_LAST_LOGIN_DATE, System.currentTimeMillis());

        boolean first = StoreUtils.getBoolean(context, KEY_UN_FIRST_START_GAME, true);
        if (first) {
            StoreUtils.putBoolean(context, KEY_UN_FIRST_START_GAME, false);
            StoreUtils.putlong(context, KEY_UN_START_DAY, System.currentTimeMillis());

        }

    }

    public final boolean isNewUserByCount(String adType, int type, int vl) {
        // Mode 1 compares the threshold with the stored show count of the type, any other mode
        // with login days; true means still new. Example: vl 3 with a count of 2 gives true, with
        // a count of 3 false.
        Log.i("new user id ==================== adType:" + adType + " type:" + type + " vl:" + vl);
        boolean result = false;
        if (type == 1) {
            int count = StoreUtils.getInt(context, adType + "_count", 0);
            result = vl > count;
        } else {
            int count = StoreUtils.getInt(context, KEY_UN_LOGIN_DAY, 0);
            result = vl > count;
        }
        return result;
    }

    public final void incrementNumInterFlag(Context context) {
        // Written through at once so blocked requests keep counting across launches.
        numInterFlag++;
        StoreUtils.putInt(context, KEY_NUM_INTERS_FLAG, numInterFlag);
    }

    public final void incrementIntersOldShowNum(Context context) {
        // Written through at once; updateLoginDays zeroes it on each new day.
        intersOldShowNum++;
        StoreUtils.putInt(context, KEY_INTERS_OLD_SHOW_NUM, intersOldShowNum);
    }

    public void setLastVideoShow() {
        // Starts the after-reward window that isLimited checks for interstitials.
        lastVideoShowTime = System.currentTimeMillis();
    }

    /**
     * In-memory count of calls waiting for the native margin; computeNativeDisLimit bumps it and
     * sets it back to 0 each time the margin is returned.
     */
    public int numNativeDisFlag;

    public final int computeNativeDisLimit() {
        // Returns 30 unless nativeTopDis is enabled and enough hours have passed since first
        // start. Example with 1;24;2;3;50 after 24 hours: calls one and two return 30 as
        // numNativeDisFlag goes to 1 and 2, call three returns 50, resets it to 0 and stores
        // nativeDisNum 1; after three such uses the result stays 30. Unparsable input also gives
        // 30.
        boolean flag = false;
        int dis = 30;
        int disTime = 0;//计算时间N
        int disNum = 0;//满足条件时返回的间距
        int intersNum = 0;//展示次数
        int limitDisNum = 0;//间隔次数
        try {
            Log.d("getNativeDis ================================ " + nativeTopDis);
            if (TextUtils.isEmpty(nativeTopDis)) {
                return dis;
            }

            String[] sorts = nativeTopDis.split(";");
            if (sorts.length != 5) {
                return dis;
            }
            flag = Integer.parseInt(sorts[0]) != 0;
            disTime = Integer.parseInt(sorts[1]);
            intersNum = Integer.parseInt(sorts[2]);
            limitDisNum = Integer.parseInt(sorts[3]);
            disNum = Integer.parseInt(sorts[4]);
            long startDate = StoreUtils.getLong(context, KEY_UN_START_DAY, 0L);
            // Whole hours since first start, truncated, so 25.9 hours count as 25.
            int passTime = (int) ((System.currentTimeMillis() - startDate) * 1.0f / (60 * 60 * 1000));// 1小时
            Log.d("getNativeDis ================================ disTime:" + disTime + ", disNum: " + disNum + ", subTime: " + passTime + ", numNativeDisFlag: " + numNativeDisFlag + ", nativeDisNum: " + nativeDisNum);
            if (flag && passTime >= disTime
                    && numNativeDisFlag >= intersNum
                    && nativeDisNum < limitDisNum) {//超过间隔日期
                dis = disNum;
                numNativeDisFlag = 0;
                addNativeDisLimit();
                return dis;
            } else if (flag && passTime >= disTime) {
                if (numNativeDisFlag < intersNum && nativeDisNum < limitDisNum) {
                    numNativeDisFlag++;
                    return dis;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dis;
    }

    /**
     * In-memory count of native requests waited through before natives may show; once it reaches
     * the configured value it is not reset here.
     */
    public int numNativeFlag;

    public final boolean checkNativeLimit() {
        // Returns true to block. The default 0;0;0;0, an empty string, a wrong field count or bad
        // numbers all block natives. Example 1;2;3;5: once two days (rounded up) have passed since
        // first start, three requests are blocked while numNativeFlag climbs to 3, then natives
        // pass while the daily nativeShowNum is below 5.
        boolean flag = true;
        try {
            Log.d("getNativeAdFlag ================================ " + nativeInterAdx);
            if (TextUtils.isEmpty(nativeInterAdx)) {
                return flag;
            }
            String[] types = nativeInterAdx.split(";");
            if (types.length == 4) {
                boolean setFlag = Integer.parseInt(types[0]) == 1;
                int subDay = Integer.parseInt(types[1]);
                int adLimitNum = Integer.parseInt(types[2]);
                int interNum = Integer.parseInt(types[3]);
                long startDate = StoreUtils.getLong(context, KEY_UN_START_DAY, 0L);
                float subTime = (System.currentTimeMillis() - startDate) * 1.0f / (24 * 60 * 60 * 1000);
                // Days are rounded up, so 1.2 days count as 2, and any time after the first start
                // counts as at least 1.
                int passDay = (int) Math.ceil(subTime);
                Log.d("getNativeAdFlag ================================ subTime: " + subTime + ", passDay: " + passDay + ", numNativeFlag: " + numNativeFlag + ", nativeShowNum: " + nativeShowNum);
                if (setFlag && passDay >= subDay
                        && numNativeFlag >= adLimitNum
                        && nativeShowNum < interNum) {//可以展示
                    flag = false;
                } else if (setFlag && passDay >= subDay) {
                    if (numNativeFlag < adLimitNum) {
                        numNativeFlag++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getNativeAdFlag ================================ limit flag:" + flag);
        return flag;
    }

    public final boolean checkOldUserLimit() {
        // Same scheme as checkNativeLimit with the opposite sense: true allows the old-user path.
        // numInterOldFlag is the wait counter and the daily intersOldShowNum from showOldNative is
        // the cap; empty, malformed or disabled config gives false.
        boolean flag = false;
        try {
            Log.d("getOldUserAdFlag ================================ " + oldUserAdx);
            if (TextUtils.isEmpty(oldUserAdx)) {
                return flag;
            }
            String[] types = oldUserAdx.split(";");
            if (types.length == 4) {
                boolean setFlag = Integer.parseInt(types[0]) == 1;
                int subDay = Integer.parseInt(types[1]);
                int interNum = Integer.parseInt(types[2]);
                int interOldNum = Integer.parseInt(types[3]);

                long startDate = StoreUtils.getLong(context, KEY_UN_START_DAY, 0L);
                float subTime = (System.currentTimeMillis() - startDate) * 1.0f / (24 * 60 * 60 * 1000);// 1天
                int passDay = (int) Math.ceil(subTime);
                Log.d("getOldUserAdFlag ================================ subTime: " + subTime + ", passDay: " + passDay + ", numInterOldFlag: " + numInterOldFlag + ", intersOldShowNum: " + intersOldShowNum);
                if (setFlag && passDay >= subDay
                        && numInterOldFlag >= interNum
                        && intersOldShowNum < interOldNum) {//老用户可以展示
                    flag = true;
                } else if (setFlag && passDay >= subDay) {
                    if (numInterOldFlag < interNum) {
                        numInterOldFlag++;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("getOldUserAdFlag ================================ flag:" + flag);
        return flag;
    }

    public final void parseOldUserAdFlag(String oldUserAdx) {
        // The string is kept even without four fields, but the flag changes only when there are
        // four. Any non-zero first field sets the flag, while checkOldUserLimit needs exactly 1,
        // so with 2;0;0;5 show tries the old-user path but checkOldUserLimit still returns false.
        this.oldUserAdx = oldUserAdx;
        if (!TextUtils.isEmpty(oldUserAdx)) {
            String[] types = this.oldUserAdx.split(";");
            if (types.length == 4) {
                oldUserAdFlag = Integer.parseInt(types[0]) != 0;
                Log.d(" ad user old style ============================= flag:" + oldUserAdFlag);
            }
        }
    }

    public final void sortInterAds(String sorts) {
        // Reorders the interstitial list only for users isNewUserId counts as new for IntersVideo,
        // and only when the string has one entry per holder. Each entry is the 1-based target slot
        // of the holder at that index: 2;1;3 over [A,B,C] gives [B,A,C]. A value out of range or
        // not a number throws, is caught, and leaves the list as it was.
        try {
            Log.i("posId ====================================== sort:" + sorts);
            if (TextUtils.isEmpty(sorts) || !isNewUserId(AdType.Inters, AdInstType.IntersVideo)) {
                return;
            }
            List<AdHolder> holders = AdHolderManager.getInstance().getAdHolderMap().get(AdType.Inters);
            List<String> positions = Arrays.asList(sorts.split(";"));
            Log.i("posId ====================================== sort size_sort:" + positions.size() + " size_adh:" + holders.size());
            if (positions.size() != holders.size()) {
                return;
            }
            // Built on a copy, so the manager's list is replaced in one step once every holder is
            // placed.
            List<AdHolder> sorted = new ArrayList<>();
            sorted.addAll(holders);

            for (int i = 0; i < holders.size(); i++) {
                AdHolder holder = holders.get(i);
                int index = Integer.parseInt(positions.get(i)) - 1;
                sorted.set(index, holder);
                Log.i("posId ====================================== sort index:" + index + " posId:" + holder.getPosId());
            }
            if (sorted.size() == holders.size()) {
                AdHolderManager.getInstance().getAdHolderMap().put(AdType.Inters, sorted);
                // Storing the order and userChangeControl lets init replay the same order at the
                // next launch.
                saveSorts(context, sorts);
                Log.i("posId ====================================== sort ok");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveSorts(Context context, String sorts) {
        // userChangeControl is stored with the order because the replay in init passes through
        // isNewUserId before remote config has loaded.
        posIdSorts = sorts;
        StoreUtils.putString(context, KEY_POS_ID_SORTS, sorts);
        StoreUtils.putString(context, KEY_USER_CHANGE_CONTROL, userChangeControl);
    }

    public final String loadPosIdSorts(Context context) {
        // Restores userChangeControl from storage when one was saved, then returns the stored
        // order, which init checks for emptiness.
        String user_change_control = StoreUtils.getString(context, KEY_USER_CHANGE_CONTROL);
        if (!TextUtils.isEmpty(user_change_control)) {
            userChangeControl = user_change_control;
        }
        return StoreUtils.getString(context, KEY_POS_ID_SORTS);
    }

    public String getGaid() {
        return gaid;
    }

}
