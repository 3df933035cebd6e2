// Stand-in for MoPub SDK com.mopub.common.SdkConfiguration and its Builder.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkConfiguration {
    public final String adUnitId;
    public List<MediationSettings> mediationSettings = Arrays.asList();
    public final Map<String, Map<String, String>> networkConfigurations = new HashMap<>();
    public final List<String> additionalNetworks = new ArrayList<>();
    public MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;

    private SdkConfiguration(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static class Builder {
        private final SdkConfiguration sdkConfiguration;

        public Builder(String adUnitId) {
            sdkConfiguration = new SdkConfiguration(adUnitId);
        }

        public Builder withMediationSettings(MediationSettings... settings) { sdkConfiguration.mediationSettings = Arrays.asList(settings); return this; }
        public Builder withMediatedNetworkConfiguration(String adapterClass, Map<String, String> configuration) { sdkConfiguration.networkConfigurations.put(adapterClass, configuration); return this; }
        public Builder withAdditionalNetwork(String adapterConfigurationClass) { sdkConfiguration.additionalNetworks.add(adapterConfigurationClass); return this; }
        public Builder withLogLevel(MoPubLog.LogLevel level) { sdkConfiguration.logLevel = level; return this; }

        public SdkConfiguration build() {
            // Returns the builder's own object, so builder calls after build still change it; the
            // SDK's build makes a new configuration.
            return sdkConfiguration;
        }
    }
}
