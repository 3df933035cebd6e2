/*
 * Sets up the ad SDK's AdRegistration with the "appid" value from the server configuration and
 * reports the result to the MoPub listener. initializeNetwork runs the SDK setup and sets the
 * static initialized flag inside a class-level lock. Outside that lock, it reports success or a
 * configuration error based on the flag. isNetworkInitialized exposes the same flag to other code.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class AmazonAdapterConfiguration extends BaseAdapterConfiguration {
    /**
     * Shared by every instance and set only after all the setup calls succeed; nothing in this
     * class clears it, so after one success each later call reports success.
     */
    public static boolean initialized;

    @Override
    @NonNull
    public String getAdapterVersion() {
        return "1.0.0.0";
    }

    @Override
    @Nullable
    public String getBiddingToken(@NonNull Context context) {
        return null;
    }

    @Override
    @NonNull
    public String getMoPubNetworkName() {
        return "amazon";
    }

    @Override
    @NonNull
    public String getNetworkSdkVersion() {
        // Reports the adapter's own version string rather than a value read from the SDK.
        return getAdapterVersion();
    }

    @Override
    public void initializeNetwork(@NonNull Context context, @Nullable Map<String, String> configuration, @NonNull OnNetworkInitializationFinishedListener onNetworkInitializationFinishedListener) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(onNetworkInitializationFinishedListener);
        // The configuration map and its "appid" entry must both be non-null before any SDK call is
        // made.
        Preconditions.checkNotNull(configuration);
        String appKey = configuration.get("appid");
        Preconditions.checkNotNull(appKey);
        // The class-wide lock serializes concurrent initializations, so the SDK setup and the flag
        // write happen as one step.
        synchronized (AmazonAdapterConfiguration.class) {
            try {
                AdRegistration.getInstance(appKey, context);
                AdRegistration.useGeoLocation(true);
                AdRegistration.enableLogging(false);
                AdRegistration.enableTesting(false);
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);
                initialized = true;
            } catch (Exception e) {
                // Any SDK exception is only logged, and the flag keeps its previous value.
                MoPubLog.log(MoPubLog.AdapterLogEvent.CUSTOM_WITH_THROWABLE, "Initializing Amazon has encountered an exception.", e);
            }
        }
        // The listener is called once per call, outside the lock, based on the flag's current
        // value.
        if (initialized) {
            onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AmazonAdapterConfiguration.class, MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
        } else {
            onNetworkInitializationFinishedListener.onNetworkInitializationFinished(AmazonAdapterConfiguration.class, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

    public static boolean isNetworkInitialized() {
        return initialized;
    }
}
