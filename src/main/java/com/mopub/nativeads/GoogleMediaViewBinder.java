/*
 * Holds the layout and view resource ids that GoogleAdRenderer uses to inflate and bind native ad
 * views, built through a fluent Builder. The Builder takes the layout id up front; every other id
 * stays 0 unless set. Extras map string keys to additional view ids. build copies the ids into
 * final fields but shares the extras map by reference, so extras added to the builder afterwards
 * also appear in that binder.
 */
package com.mopub.nativeads;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class GoogleMediaViewBinder {
    public final int adChoicesRelativeLayoutId;
    public final int callToActionId;
    @NonNull
    public final Map<String, Integer> extras;
    public final int iconImageId;
    public final int layoutId;
    public final int mediaViewId;
    public final int textId;
    public final int titleId;

    public GoogleMediaViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.mediaViewId = builder.mediaViewId;
        this.titleId = builder.titleId;
        this.textId = builder.textId;
        this.callToActionId = builder.callToActionId;
        this.iconImageId = builder.iconImageId;
        this.adChoicesRelativeLayoutId = builder.adChoicesRelativeLayoutId;
        this.extras = builder.extras;
    }

    public static final class Builder {
        public int adChoicesRelativeLayoutId;
        public int callToActionId;
        @NonNull
        public Map<String, Integer> extras = new HashMap<>();
        public int iconImageId;
        public final int layoutId;
        public int mediaViewId;
        public int textId;
        public int titleId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        @NonNull
        public final Builder titleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        @NonNull
        public final Builder textId(int textId) {
            this.textId = textId;
            return this;
        }

        @NonNull
        public final Builder mediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        @NonNull
        public final Builder callToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        @NonNull
        public final Builder adChoicesRelativeLayoutId(int adChoicesRelativeLayoutId) {
            this.adChoicesRelativeLayoutId = adChoicesRelativeLayoutId;
            return this;
        }

        @NonNull
        public final Builder iconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        @NonNull
        public final Builder addExtra(String key, int resId) {
            // Adding a key that already exists overwrites its earlier id.
            this.extras.put(key, resId);
            return this;
        }

        @NonNull
        public final Builder addExtras(Map<String, Integer> resIds) {
            // Replaces rather than merges, so extras added earlier are discarded. The given map is
            // copied, so later changes to it don't reach the builder; a null map fails in the
            // HashMap constructor.
            this.extras = new HashMap<>(resIds);
            return this;
        }

        @NonNull
        public final GoogleMediaViewBinder build() {
            // Each call creates a new binder, but binders from the same builder share one extras
            // map.
            return new GoogleMediaViewBinder(this);
        }
    }
}
