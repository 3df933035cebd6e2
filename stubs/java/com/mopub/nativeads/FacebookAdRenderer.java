// Stand-in for the MoPub Facebook adapter's com.mopub.nativeads.FacebookAdRenderer and its
// FacebookViewBinder. Facebook Audience Network ads are not served here: it supports no ad.
package com.mopub.nativeads;

/**
 * Because supports() is always false, MoPubNative never picks this renderer, so only the binder's
 * layoutId is ever used; the view ids set on the Builder are stored but never bound, unlike in
 * MoPub's adapter.
 */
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
            private final FacebookViewBinder binder;

            public Builder(int layoutId) {
                binder = new FacebookViewBinder(layoutId);
            }

            public final Builder mediaViewId(int id) { binder.mediaViewId = id; return this; }
            public final Builder adIconViewId(int id) { binder.adIconViewId = id; return this; }
            public final Builder titleId(int id) { binder.titleId = id; return this; }
            public final Builder textId(int id) { binder.textId = id; return this; }
            public final Builder callToActionId(int id) { binder.callToActionId = id; return this; }
            public final Builder adChoicesRelativeLayoutId(int id) { binder.adChoicesRelativeLayoutId = id; return this; }

            public final FacebookViewBinder build() {
                return binder;
            }
        }
    }
}
