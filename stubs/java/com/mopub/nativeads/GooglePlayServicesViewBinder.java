// Stand-in for the MoPub AdMob adapter's com.mopub.nativeads.GooglePlayServicesViewBinder.
package com.mopub.nativeads;

import java.util.HashMap;
import java.util.Map;

public class GooglePlayServicesViewBinder {
    public final int layoutId;
    public int mediaLayoutId, iconImageId, titleId, textId, callToActionId;
    public final Map<String, Integer> extras = new HashMap<>();

    private GooglePlayServicesViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final GooglePlayServicesViewBinder b;

        public Builder(int layoutId) {
            b = new GooglePlayServicesViewBinder(layoutId);
        }

        public final Builder mediaLayoutId(int id) { b.mediaLayoutId = id; return this; }
        public final Builder iconImageId(int id) { b.iconImageId = id; return this; }
        public final Builder titleId(int id) { b.titleId = id; return this; }
        public final Builder textId(int id) { b.textId = id; return this; }
        public final Builder callToActionId(int id) { b.callToActionId = id; return this; }
        public final Builder addExtra(String key, int id) { b.extras.put(key, id); return this; }

        public final GooglePlayServicesViewBinder build() {
            return b;
        }
    }
}
