package com.syrizo.ads.cfg;

import android.content.Context;

import com.syrizo.ads.AdStrategyMgr;
import com.syrizo.ads.util.TaskTimer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The ad slots of the game's config ("ads" in SyrizoCfg's file), each throttled by its own
 * TaskTimer set up from the config's "task_timer" entry for the slot.
 */
public class AdsCfg {
    public static final String AD_SUPERMAD = "supermad";

    public static final String POS_BUTTON = "button";
    public static final String POS_BANNER = "banner";
    public static final String POS_REWARD = "reward";
    public static final String POS_NATIVE = "native";

    private static AdsCfg _instance;
    /**
     * Holds only the slots that have an id, type and pos; load fills it.
     */
    private final ArrayList<AdInfo> mAdInfos = new ArrayList<>();

    public static AdsCfg instance() {
        if (_instance == null) {
            _instance = new AdsCfg();
        }
        return _instance;
    }

    public static class AdInfo {
        public String mPlatformName;
        public String mType;
        public String mPosDes;
        public String mEvent;
        public String mDebugID;
        public int mPriority;
        private String mID;
        private TaskTimer mTimer;

        public String getID() {
            return mID;
        }

        public boolean isReward() {
            return "reward".equals(mType);
        }

        public boolean isCp() {
            return "cp".equals(mType);
        }

        public boolean isOutsideAd() {
            // A missing "event" loads as "normal"; every other value counts as outside.
            return !"normal".equals(mEvent);
        }

        @Override
        public String toString() {
            return "[" + mPlatformName + " " + mType + " " + mPosDes + " id=" + mID + " event=" + mEvent + " priority=" + mPriority + "]";
        }
    }

    /**
     * Replaces the slots with those of the config; returns the problems found, one line each.
     */
    ArrayList<String> load(Context ctx, JSONArray ads, JSONObject taskTimers) {
        ArrayList<String> errors = new ArrayList<>();
        // Cleared first, so a null or empty ads array leaves no slots.
        mAdInfos.clear();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject o = ads.optJSONObject(i);
            // Entries that aren't objects are skipped without an error line.
            if (o == null) {
                continue;
            }
            AdInfo info = new AdInfo();
            info.mPlatformName = o.optString("platform");
            info.mType = o.optString("type");
            info.mID = o.optString("id");
            info.mPosDes = o.optString("pos");
            info.mEvent = o.optString("event", "normal");
            info.mPriority = o.optInt("priority");
            // A slot missing any of these is reported and dropped. A missing priority is allowed
            // and reads as 0.
            if (info.mID.length() == 0 || info.mType.length() == 0 || info.mPosDes.length() == 0) {
                errors.add("ad slot " + i + " lacks its id, type or pos: " + o);
                continue;
            }
            // Each slot gets a new timer, built from its pos and set up from the task_timer entry.
            info.mTimer = new TaskTimer(info.mPosDes, ctx);
            info.mTimer.initCfg(taskTimers);
            mAdInfos.add(info);
        }
        return errors;
    }

    /**
     * The slot of this name with the highest priority, or null.
     */
    public AdInfo getAdInfo(String posDes) {
        AdInfo found = null;
        for (AdInfo info : mAdInfos) {
            // Strictly greater, so among equal priorities the slot loaded first wins.
            if (info.mPosDes.equals(posDes) && (found == null || info.mPriority > found.mPriority)) {
                found = info;
            }
        }
        return found;
    }

    /**
     * The slots of this type (and of this slot name, unless it is empty) whose timer allows a show
     * now, highest priority first; in "avg" mode equal priorities put the less shown slot first.
     */
    public ArrayList<AdInfo> getAdInfoListPriority(String adType, String posDes) {
        ArrayList<AdInfo> list = new ArrayList<>();
        for (AdInfo info : mAdInfos) {
            // A null or empty posDes matches every pos. Slots whose timer says isFair() false are
            // left out.
            if (info.mType.equals(adType) && (posDes == null || posDes.length() == 0 || info.mPosDes.equals(posDes))
                    && info.mTimer.isFair()) {
                list.add(info);
            }
        }
        final boolean avg = AdStrategyMgr.PRIORITY_MODE_AVG.equals(StrategyCfg.instance().mPriorityMode);
        Collections.sort(list, new Comparator<AdInfo>() {
            @Override
            public int compare(AdInfo a, AdInfo b) {
                if (a.mPriority != b.mPriority) {
                    return b.mPriority - a.mPriority;
                }
                // In avg mode the smaller show count goes first. Otherwise equal priorities keep
                // their load order, since Collections.sort is stable.
                return avg ? a.mTimer.getCount() - b.mTimer.getCount() : 0;
            }
        });
        return list;
    }

    /**
     * Counts a show of the slot against its timer.
     */
    public void updateShowCount(AdInfo info) {
        // Does nothing for null or for a slot without a timer.
        if (info != null && info.mTimer != null) {
            info.mTimer.onRun();
        }
    }
}
