// Stand-in for the MoPub AdMob adapter's com.mopub.mobileads.GooglePlayServicesRewardedVideo
// (only its mediation settings type is used).
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

public class GooglePlayServicesRewardedVideo {
    public static class GooglePlayServicesMediationSettings implements MediationSettings {
    }
}
