// Stand-in for Google Mobile Ads com.google.android.gms.ads.VideoOptions and its Builder.
package com.google.android.gms.ads;

public final class VideoOptions {
    public boolean startMuted = true;
    public boolean clickToExpandRequested;

    public static final class Builder {
        private final VideoOptions videoOptions = new VideoOptions();

        public Builder setStartMuted(boolean muted) { videoOptions.startMuted = muted; return this; }
        public Builder setClickToExpandRequested(boolean requested) { videoOptions.clickToExpandRequested = requested; return this; }

        /**
         * Returns the builder's own object, so later setters change it; Google's build makes a new
         * one.
         */
        public VideoOptions build() {
            return videoOptions;
        }
    }
}
