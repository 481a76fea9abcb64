/*
 * Rate-limits a repeated action, such as an ad placement, under a config key. All counters and
 * timestamps are persisted through ConfigHelper under keys derived from that key. The action is
 * allowed only when three conditions hold: the first recorded setup time is older than
 * mBeginAfter, the last run was at least mMinGap ago, and fewer than mMaxCount runs fall in the
 * current 24-hour window. getErrorMsg checks these in that order and isFair reports whether its
 * result is empty, while onRun, called each time the action happens, moves the window, the
 * last-run time and the count.
 */
package com.syrizo.ads.util;

import android.content.Context;

import com.syrizo.ads.AdMgr;

import org.json.JSONObject;

public class TaskTimer {

    // 单个广告位的最大显示次数
    private int mMaxCount = 6;
    private long mMinGap = 1000L * 60 * 60 * 12;            // 触发广告的时间间隔 (默认显示广告的时间间隔)
    private long mBeginAfter = 1000L * 60 * 60 * 24 * 2;    // 允许触发
    private final static int DURATION_24_HOUR = 1000 * 60 * 60 * 24;

    private Context mContext = null;
    public String mCfgKey = null;
    public void setTestMinGap(){
    }

    public TaskTimer(String cfgKey, Context context) {
        mCfgKey = cfgKey;
        mContext = context;
    }

    public long getMinGap() {
        return mMinGap;
    }

    /**
     * In debug builds the limits become 2000 runs, 5 minutes and 10 seconds, and the JSON is
     * ignored. Both branches call getSetupTime so the setup timestamp is stored at configuration
     * time if it was not already.
     */
    public void initCfg(JSONObject jsonObj) {
        if (AdMgr.isDebug()) {
            mMaxCount = 2000;
            mMinGap = 1000L * 60 * 5;
            mBeginAfter = 10000L;
            getSetupTime();
            return;
        }

        if (jsonObj != null) {
            try {
                // Expects an object under mCfgKey, for example
                // {"max_count":6,"gap":"0.5","begin_after":60}, which gives a 30,000 ms gap and a
                // 3,600,000 ms start delay. A missing key or bad value throws into the empty
                // catch. Fields parsed before the failure keep their new values and later ones
                // keep their old values.
                JSONObject globalObj = jsonObj.getJSONObject(mCfgKey);
                mMaxCount = globalObj.getInt("max_count");                                                  // [单个广告位]运行次数达到次数后，不再显示
                mMinGap = (long) (Float.valueOf(globalObj.getString("gap")) * 1000 * 60);    // [单个广告位]显示的时间间隔：上次触发显示广告后，间隔x分钟才允许再次显示广告
                mBeginAfter = globalObj.getLong("begin_after") * 1000 * 60;                                 // [单个广告位]允许触发广告的起始时间：安装多少分钟后才允许显示广告
                getSetupTime();
            } catch (Exception e) {
            }
        }
    }

    // 公平性展示广告
    public boolean isFair() {
        return getErrorMsg().length() == 0;
    }

    public String describeStatus() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n[").append(mCfgKey).append("]");
        sb.append("已安装" + time(getSetupDuration()));
        sb.append(" 今日已运行").append(time(getDuration())).append("不显示广告的原因:").append(getErrorMsg());
        sb.append("- 次数上限:").append(mMaxCount).append(" 当前").append(getCount()).append("次");
        sb.append("- 广告间隔:").append(time(mMinGap)).append(" 当前:").append(time(getGap()));
        sb.append("- 首次安装:").append(time(mBeginAfter)).append("后开始运行");
        return sb.toString();
    }

    /**
     * An empty string means every check passed. Only the first failing check is reported, because
     * each later check is reached only when the previous one passed.
     */
    public String getErrorMsg() {
        String error = "";
        long setupDur = getSetupDuration();
        if (setupDur < mBeginAfter) {
            error = mCfgKey + "安装持续" + time(setupDur) + ", 小于" + time(mBeginAfter);
        } else {
            // 显示间隔
            long gap = getGap();
            if (gap < mMinGap) {
                error = mCfgKey + "上次请求间隔" + time(gap) + ", 小于" + time(mMinGap);
            } else {
                // 运行次数
                int count = getCount();
                if (count >= mMaxCount) {
                    error = mCfgKey + "运行" + count + "次, 大于" + mMaxCount + "次";
                }
            }
        }
        return error;
    }

    /**
     * Formats milliseconds as the largest unit followed by the remainder, formatted recursively.
     * For example, 90,000 gives "1分" plus time(30,000) = "30秒", so "1分30秒". A minute or less gives
     * whole seconds only, and a span over 365 days returns the "[未显示过广告]" marker instead.
     */
    public static String time(long time) {
        int partSecond = 1000;
        int partMinute = 1000 * 60;
        int partHour = 1000 * 60 * 60;
        int partDay = 1000 * 60 * 60 * 24;

        String retS = (time / partSecond) + "秒";
        if (time <= partMinute)
            return retS;

        int part = partSecond;
        if (time > partMinute) {
            part = partMinute;
            retS = time / partMinute + "分";
        }
        if (time > partHour) {
            part = partHour;
            retS = time / partHour + "小时";
        }
        if (time > partDay) {
            part = partDay;
            if (time / partDay > 365) {
                return "[未显示过广告]";
            }
            retS = time / partDay + "天";
        }
        retS += time(time % part);
        return retS;
    }

    /**
     * If more than 24 hours have passed since the stored day-begin time, the window restarts at
     * now and the count returns to 0 before this run is counted. The first run of a new window
     * therefore leaves the count at 1.
     */
    public void onRun() {
        // 复位计数
        if (getDuration() > DURATION_24_HOUR) {
            resetDayBeginTime();
            resetCount();
        }
        updateShowTime();
        addCount();
    }

    public void addCount() {
        int count = ConfigHelper.GetInstance(mContext).getInt(getCountKey()) + 1;
        ConfigHelper.GetInstance(mContext).saveInt(getCountKey(), count);
    }

    public void updateShowTime() {
        ConfigHelper.GetInstance(mContext).saveLong(getShowTimeKey(), System.currentTimeMillis());
    }

    public long getGap() {
        return System.currentTimeMillis() - getLastShowTime();
    }

    public long getDuration() {
        return System.currentTimeMillis() - getDayBeginTime();
    }

    public int getCount() {
        return ConfigHelper.GetInstance(mContext).getInt(getCountKey());
    }

    public void resetCount() {
        ConfigHelper.GetInstance(mContext).saveInt(getCountKey(), 0);
    }

    public long getLastShowTime() {
        return ConfigHelper.GetInstance(mContext).getLong(getShowTimeKey());
    }

    public long getDayBeginTime() {
        return ConfigHelper.GetInstance(mContext).getLong(getDayBeginTimeKey());
    }

    public void resetDayBeginTime() {
        ConfigHelper.GetInstance(mContext).saveLong(getDayBeginTimeKey(), System.currentTimeMillis());
    }

    /**
     * The first call stores the current time, so "setup" means the first time this key was
     * queried; later calls return that stored value.
     */
    public long getSetupTime() {
        // 不存在安装时间，初始化为当前时间
        if (!ConfigHelper.GetInstance(mContext).mSettings.contains(getSetupTimeKey()))
            ConfigHelper.GetInstance(mContext).saveLong(getSetupTimeKey(), System.currentTimeMillis());
        return ConfigHelper.GetInstance(mContext).getLong(getSetupTimeKey());
    }

    public long getSetupDuration() {
        return System.currentTimeMillis() - getSetupTime();
    }

    /**
     * Each key embeds mCfgKey, so timers with different keys keep their persisted values apart.
     */
    public String getCountKey() {
        return "show_ad_" + mCfgKey + "_show_count";
    }

    public String getShowTimeKey() {
        return "show_ad" + mCfgKey + "_show_time";
    }

    public String getDayBeginTimeKey() {
        return "show_ad_" + mCfgKey + "_day_begin_time";
    }

    public String getSetupTimeKey() {
        return "show_ad_" + mCfgKey + "_begin_time";
    }

    public int mEvent = -1;
}
