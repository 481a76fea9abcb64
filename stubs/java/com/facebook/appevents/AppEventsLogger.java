// Stand-in for the Facebook SDK: app events go nowhere.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Does nothing here; the SDK logs an app activation.
     */
    public static void activateApp(Application application) {
    }
}
