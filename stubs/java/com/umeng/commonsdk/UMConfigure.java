// Stand-in for the Umeng SDK (analytics service): initialisation is recorded, nothing is sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static boolean initStatus = false;

    public static boolean getInitStatus() {
        return initStatus;
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        // All arguments are ignored; only the status is set.
        initStatus = true;
    }
}
