/*
 * Keeps per-day ad counters in ConfigHelper storage as JSON, under keys numbered by day index.
 * When the first count of a new day arrives, it sends the previous day's totals through
 * TraceHelpter. The day index is the number of whole days in TaskTimer's setup duration. AdCount
 * loads, adds to and serializes one day's record.
 */
package com.syrizo.ads.util;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class AdCountMgr {

    private static AdCountMgr _instance;
    private TaskTimer mCountTimer;
    private ConfigHelper mCfgHelper;
    private Context _appCtx;

    /**
     * Creates the single instance on the first call; later calls ignore their context. Only the
     * application context is kept, so no Activity is held.
     */
    static public AdCountMgr instance(Context ctx) {
        if (_instance == null) {
            _instance = new AdCountMgr();
            _instance.mCountTimer = new TaskTimer("ad_count",ctx.getApplicationContext());
            _instance.mCfgHelper = ConfigHelper.GetInstance(ctx);
            _instance._appCtx = ctx.getApplicationContext();
        }
        return _instance;
    }

    public long getDay() {
        return day(mCountTimer.getSetupDuration());
    }

    public String getCountPerDayKey(int day) {
        // The offset is relative to today; for example, with today's index at 3, an offset of 0
        // gives "ad_day_3" and -1 gives "ad_day_2".
        return "ad_day_" + (day(mCountTimer.getSetupDuration()) + day);
    }

    public AdCount getCountToday() {
        return new AdCount(mCfgHelper.getString(getCountPerDayKey(0),""));
    }

    public AdCount getCountYesterday() {
        return new AdCount(mCfgHelper.getString(getCountPerDayKey(-1),""));
    }

    public void log() {
        long day = getDay();
        Slog.i("task addCount log today:" + getCountToday().toMap());
        if (day > 0) {
            Slog.i("task addCount log yesterday:" + getCountYesterday().toMap());
        }
    }

    public void addCount(int in,int out,int nin,int nout) {
        long day = getDay();
        AdCount countToday = getCountToday();
        Slog.i("task addCount start : " + countToday.toMap());
        // An empty record means nothing has been counted today yet, and day 0 has no previous day
        // to report. The trace is sent before today's record is saved, so once a non-zero count is
        // stored, later calls that day skip it.
        if ( day > 0 && countToday.isEmpty()) {
            Slog.i("task addCount trace start");
            AdCount countYesterday = getCountYesterday();
            TraceHelpter.instance(_appCtx).doTrace("ad_trace",countYesterday.toMap());

            Slog.i("task addCount trace end : yesterday" + countYesterday.toMap());
        }
        countToday.mIn += in;
        countToday.mOut += out;
        countToday.mNIn += nin;
        countToday.mNOut += nout;
        // mAll sums all four counters, so any non-zero count makes isEmpty false even when only
        // nin or nout changed.
        countToday.mAll = countToday.mAll + in + out + nin + nout;
        String key = getCountPerDayKey(0);
        mCfgHelper.saveString(key,countToday.toJson());
        Slog.i("task addCount end : " + countToday.toMap());
    }

    /**
     * Integer division truncates; for example, 90,000,000 ms is 25 h and gives day 1.
     */
    public static long day(long ms) {
        long day = ms / (3600 * 24 * 1000);
        Slog.i("task addCount day : " + ms / (3600 * 1000) + "h");
        return day;
    }

    /**
     * An inner rather than static class, so toMap can read the owning manager's current day.
     */
    public class AdCount {
        int mIn = 0;
        int mOut = 0;
        int mNIn = 0;
        int mNOut = 0;
        int mAll = 0;

        /**
         * An empty string leaves every counter at zero, and missing keys also stay zero. On
         * malformed JSON the error is logged and any fields already read are kept.
         */
        public AdCount(String json) {
            try {
                if (json.equals("")) {
                    return;
                }
                JSONObject jo = new JSONObject(json);
                if (jo.has("in"))
                    mIn = jo.getInt("in");
                if (jo.has("out"))
                    mOut = jo.getInt("out");
                if (jo.has("nin"))
                    mNIn = jo.getInt("nin");
                if (jo.has("nout"))
                    mNOut = jo.getInt("nout");
                if (jo.has("all"))
                    mAll = jo.getInt("all");
            } catch (Exception e) {
                Slog.e("AdCountMgr AdCount " + e.toString());
            }
        }

        public HashMap<String, String> toMap() {
            HashMap<String, String> r = new HashMap<>();
            r.put("in", "" + mIn);
            r.put("out", "" + mOut);
            r.put("nin", "" + mNIn);
            r.put("nout", "" + mNOut);
            r.put("all", "" + mAll);
            // The day index appears only in the map form, never in the stored JSON.
            r.put("day", "" + getDay());
            return r;
        }

        public boolean isEmpty() {
            return mIn + mOut + mAll == 0;
        }

        public String toJson() {
            JSONObject jo = new JSONObject();
            try {
                jo.put("in", mIn);
                jo.put("out", mOut);
                jo.put("nin", mNIn);
                jo.put("nout", mNOut);
                jo.put("all", mAll);
            } catch (Exception e) {
                Slog.e("AdCountMgr toJson " + e.toString());
            }
            return jo.toString();
        }
    }
}
