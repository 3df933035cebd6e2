// Stand-in for MoPub SDK com.mopub.nativeads.MoPubStaticNativeAdRenderer. MoPub's own static
// native ads are not served here (the waterfall names only custom events): it supports no ad.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends NoFillAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}
