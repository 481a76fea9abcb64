/*
 * Process-wide facade for analytics: instance keeps the application context and a UmengUtil, and
 * init starts the Umeng and Kochava tools. Ad events go through doTrace or the nested TraceAd,
 * which tags every stage of one ad's life under one event id. Mission methods send progress
 * events, with one of them deduplicated through a flag stored in ConfigHelper. Of the static
 * helpers, onResume and onPause create the instance on demand, while trace does nothing until it
 * exists.
 */
package com.syrizo.ads.util;

import android.content.Context;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.cfg.SyrizoCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TraceHelpter {

    public static String TRACE_AD_PLATFORM = "ad_[platform]";
    public static String TRACE_AD_ACTIVITY = "AdActivity";
    public static String TRACE_CLOAK_ENABLE = "cloak_enable";
    public static String TRACE_CLOAK_DISABLE = "cloak_disable";
    public static String TRACE_COMMENT = "market_comment";

    private UmengUtil mUmengUtil = null;
    private Context mCtx = null;
    static TraceHelpter _inst = null;

    private TraceHelpter() {

    }

    /**
     * Must be called after instance, because the constructor only sets fields and does not start
     * the analytics tools.
     */
    public void init() {
        mUmengUtil.init(mCtx);
        KochavaUtil.init(mCtx);
    }

    /**
     * Lists the configured Umeng and Kochava identifiers as "name=value" strings.
     */
    public ArrayList getConfigs() {
        ArrayList logs = new ArrayList();

        logs.add("umeng_id=" + SyrizoCfg.getInstance(mCtx).getUmengID());
        logs.add("kochava_guid=" + SyrizoCfg.getInstance(mCtx).getKochavaGuid());

        return logs;
    }

    public void doTrace(String id, AdsCfg.AdInfo adInfo) {
        mUmengUtil.doTrace(mCtx, id, adInfo);
    }

    public void doTrace(String id) {
        mUmengUtil.doTrace(mCtx, id);
    }

    public void doTrace(String id, HashMap<String, String> map) {
        mUmengUtil.doTrace(mCtx, id, map);
    }

    /**
     * Sends three events per call. mission_complete_player is sent only while the saved
     * "trace_mission"+mission flag is unset, and the flag is then set. mission_complete_count and
     * mission_complete_event are sent on every call.
     */
    public void onMissionComplete(String mission) {
        HashMap<String, String> map = new HashMap<>();
        map.put("mission", mission);

        // 每个关卡只按玩家统计一次
        String key = "trace_mission" + mission;
        if (!ConfigHelper.GetInstance(mCtx).getBoolean(key)) {
            mUmengUtil.doTraceValue(mCtx, "mission_complete_player", map, 1);
            ConfigHelper.GetInstance(mCtx).saveBoolean(key, true);
        }

        // 用户运行次数
        mUmengUtil.doTraceValue(mCtx, "mission_complete_count", map, 1);

        mUmengUtil.doTrace(mCtx, "mission_complete_event", map);
    }

    public void onMissionComplete(int mission) {
        onMissionComplete(mission + "");
    }

    public void recordMissionInfo(int mission, HashMap<String, String> map) {
        recordMissionInfo(mission + "", map);
    }

    /**
     * Adds "mission" to the caller's map, changing it, then sends that map as mission_info. A copy
     * with keys prefixed by the mission is sent as mission_info_detail, so that values from
     * different missions stay apart. For example, mission "3" with {"time":"20"} gives
     * {"m3_time":"20","m3_mission":"3"}.
     */
    public void recordMissionInfo(String mission, HashMap<String, String> map) {
        map.put("mission", mission);
        mUmengUtil.doTrace(mCtx, "mission_info", map);

        HashMap<String, String> nMap = new HashMap<>();
        Set<String> set = map.keySet();
        for (String key : set) {
            nMap.put("m" + mission + "_" + key, map.get(key));
        }
        mUmengUtil.doTrace(mCtx, "mission_info_detail", nMap);
    }

    public void doTrace(String id, String key) {
        mUmengUtil.doTrace(mCtx, id, key);
    }

    /**
     * Follows one ad through its stages under a fixed event id, sending each stage as the
     * "process" value. request attaches the AdInfo that later stages report. Stages sent before
     * request carry behavior "no ad info".
     */
    public static class TraceAd {

        private String mEventID = "default";
        private AdsCfg.AdInfo mAdInfo = null;
        private boolean mStopTrace = false;
        public String exifInfo = "";

        public TraceAd(String eventID, boolean stopTrace) {
            mEventID = eventID;
            mStopTrace = stopTrace;
        }

        public TraceAd(String eventID) {
            mEventID = eventID;
        }

        /**
         * When mStopTrace is set, every stage is dropped. "behavior" is "inside" only when the
         * ad's event is "normal". The call goes through instance(ctx), which creates the shared
         * helper if needed.
         */
        private void trace(Context ctx, String key) {
            if (mStopTrace)
                return;

            HashMap<String, String> map = new HashMap<>();
            map.put("process", key);
            if (mAdInfo != null) {
                map.put("platform", mAdInfo.mPlatformName);
                map.put("type", mAdInfo.mType);
                map.put("placement_id", mAdInfo.getID());
                map.put("des", mAdInfo.mPosDes);
                map.put("event", mAdInfo.mEvent);
                map.put("behavior", "normal".equals(mAdInfo.mEvent) ? "inside" : "outside");

                map.put("exif",exifInfo);
            } else {
                map.put("behavior", "no ad info");
            }

            TraceHelpter.instance(ctx).doTrace(mEventID, map);
        }

        public void request(Context ctx, AdsCfg.AdInfo adInfo) {
            mAdInfo = adInfo;
            trace(ctx, "request");
        }

        public void close(Context ctx) {
            trace(ctx, "close");
        }

        /**
         * The error text and the placement description become part of the process value, for
         * example "fail_timeout_banner".
         */
        public void fail(Context ctx, String error) {
            if (mAdInfo != null) {
                trace(ctx, "fail_" + error + "_" + mAdInfo.mPosDes);
            } else {
                trace(ctx, "fail_" + error + "_ad=null");
            }
        }

        public void loaded(Context ctx) {
            trace(ctx, "loaded");
        }

        public void click(Context ctx) {
            trace(ctx, "click");
        }

        public void show(Context ctx) {
            trace(ctx, "show");
        }

        public void videoStart(Context ctx) {
            trace(ctx, "video_start");
        }

        public void videoCompleted(Context ctx, boolean isCompleted) {
            trace(ctx, "video_completed watchedWholeVideo = " + isCompleted);
        }
    }

    public static TraceHelpter instance(Context ctx) {
        if (_inst == null) {
            _inst = new TraceHelpter();
            _inst.mCtx = ctx.getApplicationContext();
            _inst.mUmengUtil = new UmengUtil();
        }

        return _inst;
    }

    /**
     * Does nothing until instance has been called at least once, so events sent earlier are not
     * recorded.
     */
    public static void trace(String id, AdsCfg.AdInfo adInfo) {
        if (_inst != null && _inst.mUmengUtil != null) {
            _inst.mUmengUtil.doTrace(_inst.mCtx, id, adInfo);
        }
    }

    /**
     * Unlike trace, these create the shared instance from ctx if it does not exist yet.
     */
    public static void onResume(Context ctx) {
        instance(ctx).mUmengUtil.onResume(ctx);
    }

    public static void onPause(Context ctx) {
        instance(ctx).mUmengUtil.onPause(ctx);
    }
}
