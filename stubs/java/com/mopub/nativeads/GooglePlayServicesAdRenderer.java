// Stand-in for MoPub's AdMob (Google Play services) native adapter.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubAdRenderer {
    public GooglePlayServicesAdRenderer(MediaViewBinder b) {
        // Icon, media and privacy ids are dropped here.
        super(b.layoutId, b.titleId, b.textId, b.callToActionId);
    }
}
