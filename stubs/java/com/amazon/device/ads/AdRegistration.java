// Stand-in for Amazon APS com.amazon.device.ads.AdRegistration: holds the app key and settings; bid
// requests need the app key set first.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private static boolean geoLocation;
    private static boolean logging;
    private static boolean testing;
    private static MRAIDPolicy mraidPolicy;
    final String appKey;

    private AdRegistration(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("App key must not be empty");
        instance = new AdRegistration(appKey);
        return instance;
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }

    /**
     * These setters only store flags that this stub never reads, while the APS SDK acts on them
     * (logging, test bids, location, MRAID).
     */
    public static void useGeoLocation(boolean enabled) {
        geoLocation = enabled;
    }

    public static void enableLogging(boolean enabled) {
        logging = enabled;
    }

    public static void enableTesting(boolean enabled) {
        testing = enabled;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
