// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.NativeAdOptions and its Builder.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {
    public int imageOrientation;
    public VideoOptions videoOptions;
    public int adChoicesPlacement = 1;

    public static final class Builder {
        private final NativeAdOptions nativeAdOptions = new NativeAdOptions();

        public Builder setImageOrientation(int orientation) { nativeAdOptions.imageOrientation = orientation; return this; }
        public Builder setVideoOptions(VideoOptions options) { nativeAdOptions.videoOptions = options; return this; }
        public Builder setAdChoicesPlacement(int placement) { nativeAdOptions.adChoicesPlacement = placement; return this; }

        public NativeAdOptions build() {
            // Returns the builder's own object, so later setter calls still change it, unlike the
            // SDK.
            return nativeAdOptions;
        }
    }
}
