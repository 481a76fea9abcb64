// Stand-in for the MoPub SDK: a banner whose filled ad is a plain placeholder, one solid bar
// marked "Ad".
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mopub.common.StandInAds;

import java.util.Map;

public class MoPubView extends FrameLayout {
    public enum AdFormat {
        BANNER
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private Map<String, Object> localExtras;
    private boolean destroyed = false;

    public MoPubView(Context context) {
        super(context);
    }

    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = extras;
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener l) {
        listener = l;
    }

    public AdFormat getAdFormat() {
        return AdFormat.BANNER;
    }

    /**
     * Both getters return fixed values here; the SDK returns what was set on the view.
     */
    public String getUserDataKeywords() {
        return null;
    }

    public boolean getTesting() {
        return false;
    }

    public void loadAd() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (!StandInAds.fillsRequests()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(0x1e, 0x5a, 0xa8));
                ad.setGravity(Gravity.CENTER);
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                // A click is only reported here; the SDK also opens the ad's destination.
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (listener != null) listener.onBannerClicked(MoPubView.this);
                    }
                });
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
