// Stand-in for the Sower SDK (an ad service the application starts with its app id): it records
// the start and does nothing else.
package com.calranex.adsdk.service;

import android.content.Context;

public class SowerService {
    private static String appId = null;

    public static void start(Context context, String id) {
        appId = id;
    }

    public static String getStartedAppId() {
        return appId;
    }
}
