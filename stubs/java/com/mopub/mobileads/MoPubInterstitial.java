// Stand-in for the MoPub SDK: a loaded interstitial shows and is dismissed.
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.StandInAds;

import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener listener;
    private Map<String, Object> localExtras;
    private boolean ready = false;
    private boolean destroyed = false;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras;
    }

    public void setInterstitialAdListener(InterstitialAdListener l) {
        listener = l;
    }

    public boolean isReady() {
        return ready;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void load() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (StandInAds.fillsRequests()) {
                    ready = true;
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean show() {
        if (!ready) return false;
        ready = false;
        // Shown and dismissed are reported back to back on the main thread with nothing on screen;
        // the real ad stays up until the user closes it.
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.onInterstitialShown(MoPubInterstitial.this);
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        ready = false;
    }
}
