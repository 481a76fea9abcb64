// Stand-in for the MoPub SDK.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder b) {
        // The binder's image view ids are ignored here.
        super(b.layoutId, b.titleId, b.textId, b.callToActionId);
    }
}
