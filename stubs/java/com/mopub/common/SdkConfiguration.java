// Stand-in for the MoPub SDK.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    private final String adUnitId;
    private final MoPubLog.LogLevel logLevel;
    private final MediationSettings[] mediationSettings;

    private SdkConfiguration(Builder b) {
        adUnitId = b.adUnitId;
        logLevel = b.logLevel;
        mediationSettings = b.mediationSettings;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MoPubLog.LogLevel getLogLevel() {
        return logLevel;
    }

    public MediationSettings[] getMediationSettings() {
        return mediationSettings;
    }

    public static class Builder {
        private final String adUnitId;
        private MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.NONE;
        private MediationSettings[] mediationSettings = new MediationSettings[0];

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            logLevel = level;
            return this;
        }

        public Builder withMediationSettings(MediationSettings... settings) {
            mediationSettings = settings;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
