// Stand-in for MoPub SDK com.mopub.nativeads.ViewBinder: a layout and the ids of its ad views.
package com.mopub.nativeads;

/**
 * Only layoutId is read, by MoPubStaticNativeAdRenderer, which supports no ad here, so the view
 * ids stay unbound.
 */
public class ViewBinder {
    public final int layoutId;
    public int mainImageId, iconImageId, titleId, textId, callToActionId, privacyInformationIconImageId;

    private ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final ViewBinder binder;

        public Builder(int layoutId) {
            binder = new ViewBinder(layoutId);
        }

        public final Builder mainImageId(int id) { binder.mainImageId = id; return this; }
        public final Builder iconImageId(int id) { binder.iconImageId = id; return this; }
        public final Builder titleId(int id) { binder.titleId = id; return this; }
        public final Builder textId(int id) { binder.textId = id; return this; }
        public final Builder callToActionId(int id) { binder.callToActionId = id; return this; }
        public final Builder privacyInformationIconImageId(int id) { binder.privacyInformationIconImageId = id; return this; }

        public final ViewBinder build() {
            return binder;
        }
    }
}
