// Stand-in for Google Mobile Ads com.google.android.gms.ads.MobileAds: the app-wide mute state and
// volume of ad sound, kept here (the placeholder ads make no sound).
package com.google.android.gms.ads;

public class MobileAds {
    private static boolean appMuted;
    private static float appVolume = 1f;

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static void setAppVolume(float volume) {
        if (volume < 0f || volume > 1f) throw new IllegalArgumentException("The app volume must be a value between 0 and 1 inclusive.");
        appVolume = volume;
    }
}
