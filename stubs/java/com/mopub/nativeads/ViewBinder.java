// Stand-in for MoPub SDK com.mopub.nativeads.ViewBinder: a layout and the ids of its ad views.
package com.mopub.nativeads;

public class ViewBinder {
    public final int layoutId;
    public int mainImageId, iconImageId, titleId, textId, callToActionId, privacyInformationIconImageId;

    private ViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final ViewBinder b;

        public Builder(int layoutId) {
            b = new ViewBinder(layoutId);
        }

        public final Builder mainImageId(int id) { b.mainImageId = id; return this; }
        public final Builder iconImageId(int id) { b.iconImageId = id; return this; }
        public final Builder titleId(int id) { b.titleId = id; return this; }
        public final Builder textId(int id) { b.textId = id; return this; }
        public final Builder callToActionId(int id) { b.callToActionId = id; return this; }
        public final Builder privacyInformationIconImageId(int id) { b.privacyInformationIconImageId = id; return this; }

        public final ViewBinder build() {
            return b;
        }
    }
}
