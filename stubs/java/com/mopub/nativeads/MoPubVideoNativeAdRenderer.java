// Stand-in for MoPub SDK com.mopub.nativeads.MoPubVideoNativeAdRenderer. MoPub's own video
// native ads are not served here (the waterfall names only custom events): it supports no ad.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends NoFillAdRenderer {
    public MoPubVideoNativeAdRenderer(MediaViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}
