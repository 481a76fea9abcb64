// Stand-in for the AppLovin SDK (ad service): initialises at once; its event service records the
// events it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static AppLovinSdk instance = null;
    private static boolean initialized = false;
    private final AppLovinEventService eventService = new AppLovinEventService();

    public static void initializeSdk(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinEventService getEventService() {
        return eventService;
    }
}
