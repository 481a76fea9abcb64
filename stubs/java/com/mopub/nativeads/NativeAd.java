// Stand-in for the MoPub SDK: a filled native ad with placeholder texts, rendered through the
// loader's first registered renderer.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener listener;

    NativeAd(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public String getTitle() {
        return "Sponsored";
    }

    public String getText() {
        return "An ad would show here.";
    }

    public String getCallToAction() {
        return "Open";
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener l) {
        listener = l;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(final View view) {
        renderer.renderAdView(view, this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
            }
        });
        // This stub reports the impression as soon as the view is rendered; the real SDK waits
        // until the view has been on screen.
        if (listener != null) listener.onImpression(view);
    }
}
