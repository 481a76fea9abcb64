// Stand-in for the Facebook SDK.
package com.facebook.share.model;

public final class SharePhotoContent {
    private SharePhotoContent() {
    }

    public static final class Builder {
        /**
         * Photos are dropped, unlike the SDK.
         */
        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
