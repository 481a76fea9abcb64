// Stand-in for the Facebook SDK: app events are recorded in memory, nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    private static int activations = 0;

    public static void activateApp(Application application) {
        activations++;
    }

    public static int getActivationCount() {
        return activations;
    }
}
