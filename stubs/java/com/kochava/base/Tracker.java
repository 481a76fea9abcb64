// Stand-in for the Kochava SDK (attribution service): only the configure call; it records the
// app GUID it was given.
package com.kochava.base;

import android.content.Context;

public class Tracker {
    private static String appGuid = null;

    public static void configure(Configuration configuration) {
        // Only records the GUID; the SDK starts tracking here.
        appGuid = configuration.appGuid;
    }

    public static String getConfiguredAppGuid() {
        return appGuid;
    }

    public static class Configuration {
        private String appGuid;

        public Configuration(Context context) {
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }
    }
}
