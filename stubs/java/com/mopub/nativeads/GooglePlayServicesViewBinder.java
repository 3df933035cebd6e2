// Stand-in for the MoPub AdMob adapter's com.mopub.nativeads.GooglePlayServicesViewBinder.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

/**
 * Only layoutId is read, by GooglePlayServicesAdRenderer, which supports no ad here, so the view
 * ids and extras stay unbound.
 */
public class GooglePlayServicesViewBinder {
    public final int layoutId;
    public int mediaLayoutId, iconImageId, titleId, textId, callToActionId;
    public final Map<String, Integer> extras = new HashMap<>();

    private GooglePlayServicesViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final GooglePlayServicesViewBinder binder;

        public Builder(int layoutId) {
            binder = new GooglePlayServicesViewBinder(layoutId);
        }

        public final Builder mediaLayoutId(int id) { binder.mediaLayoutId = id; return this; }
        public final Builder iconImageId(int id) { binder.iconImageId = id; return this; }
        public final Builder titleId(int id) { binder.titleId = id; return this; }
        public final Builder textId(int id) { binder.textId = id; return this; }
        public final Builder callToActionId(int id) { binder.callToActionId = id; return this; }
        public final Builder addExtra(String key, int id) { binder.extras.put(key, id); return this; }

        public final GooglePlayServicesViewBinder build() {
            return binder;
        }
    }
}
