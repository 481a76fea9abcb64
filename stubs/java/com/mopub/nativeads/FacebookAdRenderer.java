// Stand-in for MoPub's Facebook Audience Network native adapter.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubAdRenderer {
    public FacebookAdRenderer(FacebookViewBinder b) {
        super(b.layoutId, b.titleId, b.textId, b.callToActionId);
    }

    public static class FacebookViewBinder {
        final int layoutId;
        final int titleId;
        final int textId;
        final int callToActionId;

        /**
         * Only the layout, title, text and call-to-action ids reach the renderer; the media, icon,
         * AdChoices and advertiser ids stay in the builder.
         */
        private FacebookViewBinder(Builder b) {
            layoutId = b.layoutId;
            titleId = b.titleId;
            textId = b.textId;
            callToActionId = b.callToActionId;
        }

        public static class Builder {
            private final int layoutId;
            private int titleId, textId, callToActionId, mediaViewId, adIconViewId, adChoicesRelativeLayoutId, advertiserNameId;

            public Builder(int layoutId) {
                this.layoutId = layoutId;
            }

            public Builder titleId(int id) { titleId = id; return this; }
            public Builder textId(int id) { textId = id; return this; }
            public Builder callToActionId(int id) { callToActionId = id; return this; }
            public Builder mediaViewId(int id) { mediaViewId = id; return this; }
            public Builder adIconViewId(int id) { adIconViewId = id; return this; }
            public Builder adChoicesRelativeLayoutId(int id) { adChoicesRelativeLayoutId = id; return this; }
            public Builder advertiserNameId(int id) { advertiserNameId = id; return this; }

            public FacebookViewBinder build() {
                return new FacebookViewBinder(this);
            }
        }
    }
}
