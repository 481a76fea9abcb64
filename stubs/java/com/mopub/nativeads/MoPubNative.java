// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

import android.app.Activity;

import com.mopub.common.StandInAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<MoPubAdRenderer>();
    private Map<String, Object> localExtras;

    public MoPubNative(Activity activity, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    /**
     * This stub stores the extras but never reads them.
     */
    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras;
    }

    public void makeRequest() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                // This stub makes no network request: StandInAds decides whether the request
                // fills, and the ad uses the first registered renderer.
                if (StandInAds.fillsRequests() && !renderers.isEmpty()) {
                    listener.onNativeLoad(new NativeAd(renderers.get(0)));
                } else {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
