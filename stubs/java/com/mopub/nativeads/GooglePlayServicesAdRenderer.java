// Stand-in for the MoPub AdMob adapter's com.mopub.nativeads.GooglePlayServicesAdRenderer. That
// adapter's ads are not served here (the waterfall names only the app's custom events): it supports no ad.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends NoFillAdRenderer {
    public GooglePlayServicesAdRenderer(GooglePlayServicesViewBinder viewBinder) {
        super(viewBinder.layoutId);
    }
}
