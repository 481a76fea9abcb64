// Stand-in for the MoPub SDK: a loaded rewarded video plays to the end and rewards.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.common.StandInAds;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static MoPubRewardedVideoListener listener = null;
    private static final Set<String> loaded = new HashSet<String>();

    public static void setRewardedVideoListener(MoPubRewardedVideoListener l) {
        listener = l;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId, MediationSettings... settings) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (StandInAds.fillsRequests()) {
                    loaded.add(adUnitId);
                    if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
                } else if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId) {
        // Playing is instant: started, a success reward and closed come back to back, with no
        // video shown.
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded.remove(adUnitId)) {
                    if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
                    return;
                }
                if (listener == null) return;
                listener.onRewardedVideoStarted(adUnitId);
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), MoPubReward.success());
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
