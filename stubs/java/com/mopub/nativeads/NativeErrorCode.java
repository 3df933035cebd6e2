// Stand-in for MoPub SDK com.mopub.nativeads.NativeErrorCode.
package com.mopub.nativeads;

/**
 * Fewer constants than the SDK; ordinals differ.
 */
public enum NativeErrorCode {
    UNSPECIFIED, CONNECTION_ERROR, SERVER_ERROR_RESPONSE_CODE,
    NETWORK_INVALID_REQUEST, NETWORK_TIMEOUT, NETWORK_NO_FILL, NETWORK_INVALID_STATE,
    NATIVE_RENDERER_CONFIGURATION_ERROR, NATIVE_ADAPTER_CONFIGURATION_ERROR;

    public int getIntCode() {
        return ordinal();
    }
}
