// Stand-in for the MoPub AdMob adapter's com.mopub.mobileads.GooglePlayServicesAdapterConfiguration.
package com.mopub.mobileads;

import com.google.android.gms.ads.AdRequest;

public class GooglePlayServicesAdapterConfiguration {
    /** Adds the non-personalised-ads flag when one was set; nothing in this app sets one. */
    public static void forwardNpaIfSet(AdRequest.Builder builder) {
    }
}
