// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends MoPubAdRenderer {
    public MoPubVideoNativeAdRenderer(MediaViewBinder b) {
        // No media view is filled here, only the three texts.
        super(b.layoutId, b.titleId, b.textId, b.callToActionId);
    }
}
