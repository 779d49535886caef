/*
 * Decides whether ads may be shown, mainly interstitials, based on switches, show counters and
 * time gaps. Setters fill in the configuration. getIntersEnable then checks it against a counter
 * kept in persistent storage, an in-memory counter, and the times of the last interstitial and
 * video shows. onResult records those times when a show event arrives, so the time gaps only take
 * effect if show events are passed to onResult. A per-type table of minimum show gaps, keyed by
 * enum ordinal, and an optional list of allowed instance types are kept for callers to query.
 */
package com.lanmera.sdk.sdk.ad;

import android.util.Log;

import com.lanmera.sdk.sdk.XASdk;
import com.lanmera.sdk.sdk.utils.GUtils;
import com.lanmera.sdk.sdk.utils.StoreUtils;

import java.util.HashMap;
import java.util.Map;

public class XASdkADControl {
    private static final String TAG = "XASdk";
    /**
     * Gaps are in milliseconds. A value of zero or below turns the matching time check off in
     * getIntersEnable.
     */
    private long timeIntersShowAfterReward = 1000 * 10;               //插屏相对上一个视频展示的间隔
    private long timeIntersShowAfterIntersNewUser = 1000 * 5;         //插屏相对上一个插屏展示的间隔(新用户)
    private long timeIntersShowAfterIntersOldUser = 1000 * 5;         //插屏相对上一个插屏展示的间隔(老用户)
    private long eventReportLevel = 5;
    /**
     * Calls to getIntersEnable are refused until the stored counter reaches this value, for new
     * and old users alike.
     */
    private long numIntersShowNewUser = 0;
    /**
     * Old users are refused while the in-memory counter intersShowNum is at or below this value.
     */
    private long numIntersShowOldUser = 0;
    private boolean intersEnable = true;
    private boolean bannerEnable = true;
    private boolean videoEnable = true;
    private boolean reportEventEnable = true;
    private boolean intersAdClickClose = false;
    private String admobInterVideoPosId = "";
    private String admobVideoPosId = "";
    /**
     * Both timestamps start at zero, so the first gap checks pass because the current time is far
     * beyond any gap.
     */
    private long lastIntersShow = 0;//计算插屏相互时间使用:)
    private long lastVideoShow = 0;//计算插屏相互时间使用:)

    /**
     * Ordinals of allowed instance types. Null or empty means every type is allowed.
     */
    private int[] instEnables = null;
    /**
     * Kept only in memory, so it starts from zero for each new instance.
     */
    private long intersShowNum = 0;
    private long splashAdHowTimesShow = 0;
    /**
     * Minimum show gap in milliseconds per instance type, keyed by InstType ordinal.
     */
    private Map<Integer, Long> instShowSpaceMap = new HashMap<>();

    /**
     * Read once when the instance is created, under the same key that addNumIntersFlag writes, so
     * the count carries over between app runs.
     */
    long numInterFlag = StoreUtils.getLong(XASdk.Inst().getContext(), "XASdkAdControl.numIntersFlag", 0);

    public XASdkADControl()
    {
        // Default gaps are 5 s for interstitials, 30 s for interstitial video, and 10 s for both
        // native interstitial types. Later calls to setInstShowSpace can overwrite them.
        setInstShowSpace(AdInst.InstType.AdInstInters.ordinal(), 1000L*5);
        setInstShowSpace(AdInst.InstType.AdInstIntersVideo.ordinal(), 1000L * 30);
        setInstShowSpace(AdInst.InstType.AdInstNativeInters.ordinal(), 1000L*10);
        setInstShowSpace(AdInst.InstType.AdInstNativeTmpInters.ordinal(), 1000L*10);
    }

    /**
     * param intersEnable     设置插屏开关
     */
    public void setIntersEnable(boolean intersEnable) {
        this.intersEnable = intersEnable;
    }

    /**
     * param bannerEnable      设置banner开关
     */
    public void setBannerEnable(boolean bannerEnable) {
        this.bannerEnable = bannerEnable;
    }

    /**
     * param videoEnable      设置视频开关
     */
    public void setVideoEnable(boolean videoEnable) {
        this.videoEnable = videoEnable;
    }

    /**
     * param reportEventEnable  设置事件上报的开关
     */
    public void setReportEventEnable(boolean reportEventEnable) {
        this.reportEventEnable = reportEventEnable;
    }

    /**
     * param timeIntersShowAfterReward  设置视频展示后多少毫秒才可以展示插屏
     */
    public void setTimeIntersShowAfterReward(long timeIntersShowAfterReward) {
        this.timeIntersShowAfterReward = timeIntersShowAfterReward;
    }

    /**
     * param timeIntersShowAfterIntersNewUser  设置两个插屏展示的间隔时间(新用户)
     */
    public void setTimeIntersShowAfterIntersNewUser(long timeIntersShowAfterIntersNewUser) {
        this.timeIntersShowAfterIntersNewUser = timeIntersShowAfterIntersNewUser;
    }

    /**
     * param timeIntersShowAfterIntersOldUser  设置两个插屏展示的间隔时间(老用户)
     */
    public void setTimeIntersShowAfterIntersOldUser(long timeIntersShowAfterIntersOldUser) {
        this.timeIntersShowAfterIntersOldUser = timeIntersShowAfterIntersOldUser;
    }

    /**
     * param 设置新用户的起始场景
     */
    public void setNumIntersShowNewUser(long numIntersShowNewUser) {
        this.numIntersShowNewUser = numIntersShowNewUser;
    }

    /**
     * param 设置老用户屏蔽指定次数之前出现插屏
     */
    public void serNumIntersShowOldUser(long numIntersShowOldUser) {
        this.numIntersShowOldUser = numIntersShowOldUser;
    }

    /**
     * param admobInterVideoPosId:admob插屏视频position Id
     */
    public void setAdmobInterVideoPosId(String admobInterVideoPosId) {
        this.admobInterVideoPosId = admobInterVideoPosId;
    }

    /**
     * param admobVideoPosId:admo激励视频
     */
    public void setAdmobVideoPosId(String admobVideoPosId) {
        this.admobVideoPosId = admobVideoPosId;
    }

    /**
     * param eventReportLevel:设置事件上报优先级
     */
    public void setEventReportLevel(Long eventReportLevel) {
        this.eventReportLevel = eventReportLevel;
    }

    /**
     * param intersAdClickClose:插屏点击后是否自动关闭
     */
    public void setIntersAdClickClose(Boolean intersAdClickClose) {
        this.intersAdClickClose = intersAdClickClose;
    }

    /**
     * param splashAdHowTimesShow:每几次应用重启展示splash
     */
    public void setSplashAdHowTimesShow(Long splashAdHowTimesShow) {
        this.splashAdHowTimesShow = splashAdHowTimesShow;
    }

    public long getSplashAdHowTimesShow() {
        return this.splashAdHowTimesShow;
    }

    /**
     * return         返回插屏是否在点击后自动关闭
     */
    public boolean getIntersAdClickClose() {
        return this.intersAdClickClose;
    }

    /**
     * return               返回事件上报的优先级
     * <p>
     * 获取接口
     */
    public long getEventReportLevel() {
        return this.eventReportLevel;
    }

    /**
     * return               admob视频positio Id
     * <p>
     * 获取接口
     */
    public String getAdmobVideoPosId() {
        return this.admobVideoPosId;
    }

    /**
     * return               admob插屏视频position Id
     * <p>
     * 获取接口
     */
    public String getAdmobInterVideoPosId() {
        return this.admobInterVideoPosId;
    }

    /**
     * return         返回banner是否展示
     * <p>
     * 获取接口
     */
    public boolean getBannerEnable() {
        return this.bannerEnable;
    }

    /**
     * return         返回视频是否展示
     * <p>
     * 获取接口
     */
    public boolean getVideoEnable() {
        return this.videoEnable;
    }

    /**
     * return         返回事件上报是否开启
     * <p>
     * 获取接口
     */
    public boolean getReportEventEnable() {
        return this.reportEventEnable;
    }

    /**
     * add shownum
     */
    public void addNumIntersFlag() {
        // The value is raised in memory and written straight back, so the stored value stays equal
        // to the field.
        numInterFlag = numInterFlag + 1;
        StoreUtils.putlong(XASdk.Inst().getContext(), "XASdkAdControl.numIntersFlag", numInterFlag);
    }

    /**
     * return         返回插屏是否可展示
     * <p>
     * 获取接口
     */
    public boolean getIntersEnable() {
        // The checks change state: every call that gets past this switch raises both intersShowNum
        // and the stored flag, even if it then returns false.
        if (!intersEnable) {
            return false;
        }
        //插屏计数
        intersShowNum += 1;
        //新老用户判断
        Log.d(TAG, "numInterFlag: " + numInterFlag + ";numIntersshowNewuser: " + numIntersShowNewUser);
        // Example: with numIntersShowNewUser at 3 and a stored flag of 0, the first three calls
        // see 0, 1 and 2. They return false and raise the flag to 3, and the fourth call moves on
        // to the time checks.
        if (numInterFlag < numIntersShowNewUser) {
            //场景数少于需求,累加;
            addNumIntersFlag();
            return false;
        }

        addNumIntersFlag();

        long now = System.currentTimeMillis();
        if (GUtils.isNewUser()) {
            //新用户
            if (timeIntersShowAfterIntersNewUser > 0) {
                // Math.abs turns the gap into a distance, so a clock moved backwards also blocks
                // the show. Example: with a gap of 5000, a last show at 100000 and now at 103000,
                // 3000 is less than 5000, so the show is refused.
                if (Math.abs(now - lastIntersShow) < timeIntersShowAfterIntersNewUser) {
                    return false;
                }
            }
        } else {
            //老用户:判断间隔
            if (intersShowNum <= numIntersShowOldUser) {
                // Example: with numIntersShowOldUser at 2, passing calls with intersShowNum at 1
                // and 2 are refused, and the third may show.
                return false;
            }
            if (timeIntersShowAfterIntersOldUser > 0) {
                if (Math.abs(now - lastIntersShow) < timeIntersShowAfterIntersOldUser) {
                    return false;
                }
            }
        }
        //跟视频的间隔
        if (timeIntersShowAfterReward > 0) {
            // This check applies to every user. With the default 10 s, an interstitial checked 4 s
            // after a video show is refused.
            if (Math.abs(now - lastVideoShow) < timeIntersShowAfterReward) {
                return false;
            }
        }
        return true;
    }

    /**
     * param         接收广告事件
     */
    public void onResult(int code, Object data) {
        // data is cast before code is checked, so callers must pass an XASdkADEvent whatever the
        // code.
        XASdkADEvent event = (XASdkADEvent) data;
        // 1002: 广告展示事件
        if (code == 1002) {
            // Only interstitial and video show times are recorded. Other ad types change neither
            // timestamp.
            switch (event.type) {
                case AdTypeInters: {
                    lastIntersShow = System.currentTimeMillis();
                }
                break;
                case AdTypeVideo: {
                    lastVideoShow = System.currentTimeMillis();
                }
                break;
                default:
                    break;
            }
        }
    }

    public void setInstEnables(int[] instEnables)
    {
        this.instEnables = instEnables;
    }

    public boolean checkInstEnable(AdInst.InstType instType)
    {
        if(this.instEnables == null || this.instEnables.length ==0)
        {
            return true;
        }
        for (int index = 0; index < this.instEnables.length; index++)
        {
            // Types are matched by ordinal, the same form setInstEnables receives.
            if(this.instEnables[index] == instType.ordinal())
            {
                return true;
            }
        }

        return false;
    }

    //设置插屏的可展示间隔时间
    public void setInstShowSpace(int type, long timeMillis)
    {
        instShowSpaceMap.put(type, timeMillis);
    }

    public long getInstShowSpace(AdInst.InstType type)
    {
        // A type that was never set returns 0, meaning no gap.
        if(!instShowSpaceMap.containsKey(type.ordinal()))
        {
            return 0;
        }

        return instShowSpaceMap.get(type.ordinal());
    }

}
