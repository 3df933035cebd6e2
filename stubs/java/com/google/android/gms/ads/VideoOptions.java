// Stand-in for Google Mobile Ads com.google.android.gms.ads.VideoOptions and its Builder.
package com.google.android.gms.ads;

public final class VideoOptions {
    public boolean startMuted = true;
    public boolean clickToExpandRequested;

    public static final class Builder {
        private final VideoOptions o = new VideoOptions();

        public Builder setStartMuted(boolean muted) { o.startMuted = muted; return this; }
        public Builder setClickToExpandRequested(boolean requested) { o.clickToExpandRequested = requested; return this; }

        public VideoOptions build() {
            return o;
        }
    }
}
