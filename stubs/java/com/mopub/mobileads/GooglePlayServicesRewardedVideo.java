// Stand-in for MoPub's AdMob (Google Play services) adapter: only its mediation settings.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
        private final Bundle npaBundle;
        private final String contentUrl;
        private final String testDeviceId;

        public GooglePlayServicesMediationSettings(Bundle bundle) {
            this(bundle, bundle != null ? bundle.getString("contentUrl") : null, bundle != null ? bundle.getString("testDevices") : null);
        }

        public GooglePlayServicesMediationSettings(Bundle bundle, String contentUrl, String testDeviceId) {
            this.npaBundle = bundle;
            this.contentUrl = contentUrl;
            this.testDeviceId = testDeviceId;
        }

        public Bundle getNpaBundle() {
            return npaBundle;
        }

        public String getContentUrl() {
            return contentUrl;
        }

        public String getTestDeviceId() {
            return testDeviceId;
        }
    }
}
