/*
 * Thin layer over the Umeng SDK. init starts it once with the app key from SyrizoCfg. The doTrace
 * overloads turn ad info, a single value or a map into MobclickAgent events, logging the map-based
 * ones through Slog. onResume and onPause pass lifecycle calls through to MobclickAgent.
 */
package com.syrizo.ads.util;

import android.content.Context;

import com.syrizo.ads.cfg.AdsCfg;
import com.syrizo.ads.cfg.SyrizoCfg;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class UmengUtil {

    public UmengUtil() {

    }

    public void init(Context ctx) {
        // Returns early if Umeng already reports being initialized, so repeat calls do not
        // reinitialize it.
        if (UMConfigure.getInitStatus()) {
            return;
        }

        String umengID = SyrizoCfg.getInstance(ctx).getUmengID();

        // Uses channel "default" and the phone device type. Uncaught exceptions are then reported
        // through MobclickAgent.
        UMConfigure.init(ctx, umengID, "default", UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setCatchUncaughtExceptions(true);
        Slog.i("统计初始化 Umeng InitStatus = " + UMConfigure.getInitStatus() + " ID = " + umengID);
    }


    /**
     * Sends nothing when adInfo or ctx is null. The attributes match the ones TraceHelpter.TraceAd
     * sends, but without process or exif.
     */
    public void doTrace(Context ctx, String id, AdsCfg.AdInfo adInfo) {

        if (adInfo == null) {
            return;
        }

        if (ctx == null) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("platform", adInfo.mPlatformName);
        map.put("type", adInfo.mType);
        map.put("placement_id", adInfo.getID());
        map.put("des", adInfo.mPosDes);
        map.put("event", adInfo.mEvent);
        map.put("behavior", "normal".equals(adInfo.mEvent) ? "inside" : "outside");
        MobclickAgent.onEvent(ctx.getApplicationContext(), id, map);
    }

    /**
     * Single-value events carry one "value" attribute: "default" here, and the given key in the
     * string overload below.
     */
    public void doTrace(Context ctx, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", "default");
        doTrace(ctx, id, map);
    }

    public void doTrace(Context ctx, String id, HashMap<String, String> map) {
        MobclickAgent.onEvent(ctx, id, map);
        Slog.i("doTrace [" + id + " :" + map.toString() + "]");
    }

    /**
     * onEventValue attaches the number to the event as its value; the mission counters in
     * TraceHelpter pass 1.
     */
    public void doTraceValue(Context ctx, String id, HashMap<String, String> map, int value) {
        MobclickAgent.onEventValue(ctx, id, map, value);
        Slog.i("doTraceValue [" + id + " :" + map.toString() + "]" + value);
    }

    public void doTrace(Context ctx, String id, String key) {
        HashMap<String, String> map = new HashMap<>();
        map.put("value", key);
        doTrace(ctx, id, map);
    }

    public void onPause(Context ctx) {
        MobclickAgent.onPause(ctx);

        Slog.i("Umeng onPause " + this.getClass().getSimpleName());
    }

    public void onResume(Context ctx) {
        MobclickAgent.onResume(ctx);

        Slog.i("Umeng onResume " + this.getClass().getSimpleName());
    }
}
