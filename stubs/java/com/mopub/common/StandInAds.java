// Part of the MoPub stand-in, not of the SDK: what every ad request gets. By default each request
// is filled; a test's own call can make requests go unfilled (NO_FILL).
package com.mopub.common;

import android.os.Handler;
import android.os.Looper;

public final class StandInAds {
    private static boolean fill = true;

    public static void setFillRequests(boolean fillRequests) {
        fill = fillRequests;
    }

    public static boolean fillsRequests() {
        return fill;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
