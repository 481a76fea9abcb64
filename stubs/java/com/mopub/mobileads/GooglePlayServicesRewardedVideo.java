// Stand-in for MoPub's AdMob (Google Play services) adapter: only its mediation settings.
package com.mopub.mobileads;

import android.os.Bundle;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
        /**
         * Bundle and arguments are ignored here.
         */
        public GooglePlayServicesMediationSettings(Bundle bundle) {
        }

        public GooglePlayServicesMediationSettings(Bundle bundle, String contentUrl, String testDeviceId) {
        }
    }
}
