// Stand-in for MoPub SDK com.mopub.mobileads.MoPubErrorCode. The order is the one VideoNative's
// ordinal switch reads: 3/4 no fill, 5 server error, 11 no connection, 13 adapter configuration
// error, 16/17/18 network timeout / no fill / invalid state.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_INITIALIZATION_SUCCESS, UNSPECIFIED, MISSING_AD_UNIT_ID,
    NO_FILL, WARMUP, SERVER_ERROR, INTERNAL_ERROR, CANCELLED,
    VIDEO_NOT_AVAILABLE, VIDEO_PLAYBACK_ERROR, EXPIRED,
    NO_CONNECTION, ADAPTER_NOT_FOUND, ADAPTER_CONFIGURATION_ERROR,
    NETWORK_INVALID_REQUEST, NETWORK_NOT_INITIALIZED,
    NETWORK_TIMEOUT, NETWORK_NO_FILL, NETWORK_INVALID_STATE;

    public int getIntCode() {
        return ordinal();
    }
}
