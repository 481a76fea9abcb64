/*
 * Decides whether to open RatingActivity to ask the user for a rating, based on how long the app
 * has been set up and whether a "rated" flag was saved. The setup time comes from one process-wide
 * TaskTimer keyed "rate_time". Its first lookup stores the current time, so the clock starts at
 * the first showRating call rather than at install. setRated stores the flag that stops later
 * automatic prompts, and passing reShow opens the screen regardless.
 */
package com.syrizo.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syrizo.ads.AdMgr;
import com.syrizo.ads.activity.RatingActivity;
import com.syrizo.ads.cfg.SyrizoCfg;
import com.syrizo.ads.platforms.base.OnAdCallback;

public class RateUtil {

    private static TaskTimer mTimer = null;
    /**
     * Created once per process under the key "rate_time". The application context of the first
     * context passed is kept for every later call.
     */
    private static TaskTimer getTimer(Context constext) {
        if (mTimer == null) mTimer = new TaskTimer("rate_time",constext.getApplicationContext());
        return mTimer;
    }

    public static void setRated(Context constext) {
        ConfigHelper.GetInstance(constext).saveBoolean("rated",true);
    }

    public static Boolean showRating(Activity activity){
      return showRating(activity,false);
    }

    public static Boolean showRating(Activity activity,boolean reShow){
        // 1、检查是否显示过
        boolean isRated = ConfigHelper.GetInstance(activity).getBoolean("rated", false);

        // 2、检查多久显示
        int cfgRateMinutes = SyrizoCfg.getInstance(activity).mRateTime;
        // In debug builds the threshold is one minute instead of the configured
        // SyrizoCfg.mRateTime.
        int rateMinutes = AdMgr.isDebug() ? 1 : cfgRateMinutes;
        long setupTime = getTimer(activity).getSetupDuration();
        // Converts minutes to milliseconds: a configured 30 gives 1,800,000 ms.
        long rateTime = 1000 * 60 * rateMinutes;
        String msg = ("showRating rated:" + isRated + " setup:" + TaskTimer.time(setupTime) + " rate:" + TaskTimer.time(rateTime));
        Slog.i(msg);
        if (AdMgr.isDebug()) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }

        // 3、显示
        if (setupTime > rateTime && !isRated || reShow) {
            Intent intent = new Intent(activity, RatingActivity.class);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }



    /**
     * Returns a callback whose handlers do nothing, for callers that need a non-null OnAdCallback.
     */
    public static OnAdCallback emptyCallback(){
        return new OnAdCallback(){
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(String error) {

            }

            @Override
            public void onAdClosed() {

            }
        };

    }
}
