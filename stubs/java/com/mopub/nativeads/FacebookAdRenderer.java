// Stand-in for the MoPub Facebook adapter's com.mopub.nativeads.FacebookAdRenderer and its
// FacebookViewBinder. Facebook Audience Network ads are not served here: it supports no ad.
package com.mopub.nativeads;

public class FacebookAdRenderer extends NoFillAdRenderer {
    public FacebookAdRenderer(FacebookViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }

    public static class FacebookViewBinder {
        public final int layoutId;
        public int mediaViewId, adIconViewId, titleId, textId, callToActionId, adChoicesRelativeLayoutId;

        private FacebookViewBinder(int layoutId) {
            this.layoutId = layoutId;
        }

        public static class Builder {
            private final FacebookViewBinder b;

            public Builder(int layoutId) {
                b = new FacebookViewBinder(layoutId);
            }

            public final Builder mediaViewId(int id) { b.mediaViewId = id; return this; }
            public final Builder adIconViewId(int id) { b.adIconViewId = id; return this; }
            public final Builder titleId(int id) { b.titleId = id; return this; }
            public final Builder textId(int id) { b.textId = id; return this; }
            public final Builder callToActionId(int id) { b.callToActionId = id; return this; }
            public final Builder adChoicesRelativeLayoutId(int id) { b.adChoicesRelativeLayoutId = id; return this; }

            public final FacebookViewBinder build() {
                return b;
            }
        }
    }
}
