// Stand-in for the MoPub SDK.
package com.mopub.common;

public final class MoPubReward {
    private final boolean success;

    private MoPubReward(boolean success) {
        this.success = success;
    }

    public static MoPubReward success() {
        return new MoPubReward(true);
    }

    public boolean isSuccessful() {
        return success;
    }
}
