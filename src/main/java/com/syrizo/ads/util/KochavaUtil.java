package com.syrizo.ads.util;

import android.content.Context;

import com.kochava.base.Tracker;
import com.syrizo.ads.cfg.SyrizoCfg;

public class KochavaUtil {
    /**
     * Starts Kochava attribution with the config's app GUID; without one it stays off.
     */
    public static void init(Context ctx) {
        String guid = SyrizoCfg.getInstance(ctx).getKochavaGuid();
        // Runs after SyrizoCfg.init has loaded the config; before that the GUID is empty, so
        // Kochava stays off.
        if (guid == null || guid.length() == 0) {
            Slog.i("kochava not started: no guid");
            return;
        }
        Tracker.configure(new Tracker.Configuration(ctx.getApplicationContext()).setAppGuid(guid));
    }
}
