// Stand-in for MoPub SDK com.mopub.common.MoPub: initialises the additional network adapters named in
// the configuration (with their network configuration) and calls back on the main looper.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.logging.MoPubLog;

public class MoPub {
    private static volatile boolean initialized;

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        MoPubLog.setLogLevel(configuration.logLevel);
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only the networks added by name are started here; the SDK also starts its built-in
            // default adapters.
            for (String name : configuration.additionalNetworks) {
                try {
                    BaseAdapterConfiguration adapter = (BaseAdapterConfiguration) Class.forName(name).newInstance();
                    adapter.initializeNetwork(context, configuration.networkConfigurations.get(name),
                            (cls, code) -> MoPubLog.d(cls.getSimpleName() + " " + code));
                } catch (Exception e) {
                    MoPubLog.w("Could not initialise the network adapter " + name, e);
                }
            }
            initialized = true;
            if (listener != null) listener.onInitializationFinished();
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
