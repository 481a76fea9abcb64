/*
 * Entry point that sets up the ad layers in order, plus static flags for debug mode and a test
 * device id.
 */
package com.syrizo.ads;

import android.app.Application;

import com.syrizo.ads.cfg.SyrizoCfg;
import com.syrizo.ads.util.Slog;
import com.syrizo.ads.util.TraceHelpter;

public final class AdMgr {

    private static boolean _debug = false;

    public static String ADMOB_TEST_DEVICE_ID = "";

    /**
     * The config is given the game key before the factory registers executors and tracing starts.
     * showErrors runs only after all three have run.
     */
    public static void initialize(Application application,String gamekey){
        SyrizoCfg.getInstance(application).init(gamekey);
        AdFactory.getInstance().initialize(application);
        TraceHelpter.instance(application.getApplicationContext()).init();

        SyrizoCfg.getInstance(application).showErrors();
    }

    /**
     * A later call overwrites the earlier id rather than adding a second one.
     */
    public static void addTestDevice(String deviceId){
        ADMOB_TEST_DEVICE_ID = deviceId;
    }

    public static void enableDebug(){
        _debug = true;
    }

    public static boolean isDebug(){
        return _debug;
    }

    public static void StrategyLog(String msg){
        Slog.i("AdStrategyMgr : "+msg);
    }


}
