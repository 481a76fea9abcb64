// Stand-in for the MoPub SDK: a renderer inflates its binder's layout and fills its views.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class MoPubAdRenderer {
    private final int layoutId;
    private final int titleId;
    private final int textId;
    private final int callToActionId;

    MoPubAdRenderer(int layoutId, int titleId, int textId, int callToActionId) {
        this.layoutId = layoutId;
        this.titleId = titleId;
        this.textId = textId;
        this.callToActionId = callToActionId;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    /**
     * This stub sets only the title, text and call to action; the real static renderer also loads
     * the icon, main image and privacy icon.
     */
    public void renderAdView(View view, NativeAd ad) {
        setText(view, titleId, ad.getTitle());
        setText(view, textId, ad.getText());
        setText(view, callToActionId, ad.getCallToAction());
    }

    private static void setText(View root, int id, String text) {
        View v = id != 0 ? root.findViewById(id) : null;
        if (v instanceof TextView) {
            ((TextView) v).setText(text);
        }
    }
}
