// Stand-in for MoPub SDK com.mopub.nativeads.CustomEventNative: the base of a network's native
// loader, which MoPubNative instantiates by class name from the waterfall.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {
    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener listener,
            Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected void onInvalidate() {
    }
}
