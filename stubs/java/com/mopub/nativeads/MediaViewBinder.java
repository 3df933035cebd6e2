// Stand-in for MoPub SDK com.mopub.nativeads.MediaViewBinder (the binder of MoPub video native ads).
package com.mopub.nativeads;

/**
 * Only layoutId is read, by MoPubVideoNativeAdRenderer, which supports no ad here, so the view ids
 * stay unbound.
 */
public class MediaViewBinder {
    public final int layoutId;
    public int mediaLayoutId, iconImageId, titleId, textId, callToActionId, privacyInformationIconImageId;

    private MediaViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final MediaViewBinder binder;

        public Builder(int layoutId) {
            binder = new MediaViewBinder(layoutId);
        }

        public final Builder mediaLayoutId(int id) { binder.mediaLayoutId = id; return this; }
        public final Builder iconImageId(int id) { binder.iconImageId = id; return this; }
        public final Builder titleId(int id) { binder.titleId = id; return this; }
        public final Builder textId(int id) { binder.textId = id; return this; }
        public final Builder callToActionId(int id) { binder.callToActionId = id; return this; }
        public final Builder privacyInformationIconImageId(int id) { binder.privacyInformationIconImageId = id; return this; }

        public final MediaViewBinder build() {
            return binder;
        }
    }
}
