// Stand-in for MoPub SDK com.mopub.common.BaseAdapterConfiguration (a network adapter's set-up).
package com.mopub.common;

import android.content.Context;

import java.util.Map;

/**
 * Holds only the abstract methods; the SDK's class also caches initialisation parameters.
 */
public abstract class BaseAdapterConfiguration {
    public abstract String getAdapterVersion();

    public abstract String getBiddingToken(Context context);

    public abstract String getMoPubNetworkName();

    public abstract String getNetworkSdkVersion();

    public abstract void initializeNetwork(Context context, Map<String, String> configuration, OnNetworkInitializationFinishedListener listener);
}
