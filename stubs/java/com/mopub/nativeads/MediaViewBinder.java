// Stand-in for MoPub SDK com.mopub.nativeads.MediaViewBinder (the binder of MoPub video native ads).
package com.mopub.nativeads;

public class MediaViewBinder {
    public final int layoutId;
    public int mediaLayoutId, iconImageId, titleId, textId, callToActionId, privacyInformationIconImageId;

    private MediaViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final MediaViewBinder b;

        public Builder(int layoutId) {
            b = new MediaViewBinder(layoutId);
        }

        public final Builder mediaLayoutId(int id) { b.mediaLayoutId = id; return this; }
        public final Builder iconImageId(int id) { b.iconImageId = id; return this; }
        public final Builder titleId(int id) { b.titleId = id; return this; }
        public final Builder textId(int id) { b.textId = id; return this; }
        public final Builder callToActionId(int id) { b.callToActionId = id; return this; }
        public final Builder privacyInformationIconImageId(int id) { b.privacyInformationIconImageId = id; return this; }

        public final MediaViewBinder build() {
            return b;
        }
    }
}
