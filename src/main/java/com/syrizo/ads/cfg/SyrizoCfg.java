/*
 * Keeps one config per process, bound to the application context. init reads the asset, pushes the
 * rating delay, the priority mode and the ad slots into StrategyCfg and AdsCfg, and gathers every
 * problem into a list that showErrors logs. A missing or unreadable file leaves an empty object,
 * so the getters return empty strings and mRateTime keeps its current value.
 */
package com.syrizo.ads.cfg;

import android.content.Context;

import com.syrizo.ads.util.Slog;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The game's ad and analytics config, read by init(gamekey) from the asset
 * "syrizo/<gamekey>.json": ad slots, per-slot timers, Umeng and Kochava ids, the rating delay,
 * the priority mode and the "hide_log" switch.
 */
public class SyrizoCfg {
    private static SyrizoCfg _instance;
    private final Context mCtx;
    private JSONObject mCfg = new JSONObject();
    private final ArrayList<String> mErrors = new ArrayList<>();

    /** Minutes after setup before the rating screen may show. */
    public int mRateTime = 60 * 24;

    private SyrizoCfg(Context ctx) {
        // Holding the application context keeps this long-lived object from pinning an activity.
        mCtx = ctx.getApplicationContext();
    }

    /**
     * The context is used only on the first call; later contexts are ignored.
     */
    public static SyrizoCfg getInstance(Context ctx) {
        if (_instance == null) {
            _instance = new SyrizoCfg(ctx);
        }
        return _instance;
    }

    public void init(String gamekey) {
        // A repeated init starts a fresh error list and replaces the earlier config.
        mErrors.clear();
        String file = "syrizo/" + gamekey + ".json";
        try {
            InputStream is = mCtx.getAssets().open(file);
            // available() is taken as the whole asset size and read once; a read result of -1
            // becomes an empty string through max.
            byte[] bytes = new byte[is.available()];
            int n = is.read(bytes);
            is.close();
            mCfg = new JSONObject(new String(bytes, 0, Math.max(n, 0), "UTF-8"));
        } catch (Exception e) {
            mErrors.add("no ad config " + file + ": " + e);
            mCfg = new JSONObject();
        }
        // When the key is absent, the current value stays, which is 1440 minutes before any
        // config.
        mRateTime = mCfg.optInt("rate_time", mRateTime);
        StrategyCfg.instance().mPriorityMode = mCfg.optString("priority_mode");
        // AdsCfg.load clears its slots first, so this replaces every slot from an earlier init.
        mErrors.addAll(AdsCfg.instance().load(mCtx, mCfg.optJSONArray("ads"), mCfg.optJSONObject("task_timer")));
        if (getUmengID().length() == 0) {
            mErrors.add("no umeng_id");
        }
        if (getKochavaGuid().length() == 0) {
            mErrors.add("no kochava_guid");
        }
    }

    public void showErrors() {
        for (String error : mErrors) {
            Slog.i("SyrizoCfg error: " + error);
        }
    }

    public boolean hasContent(String key) {
        // Both an absent key and an empty value give false.
        return mCfg.optString(key).length() > 0;
    }

    public String getUmengID() {
        return mCfg.optString("umeng_id");
    }

    public String getKochavaGuid() {
        return mCfg.optString("kochava_guid");
    }
}
