// Stand-in for Google Mobile Ads com.google.android.gms.ads.AdLoader: loadAd answers, on the main
// looper, with a plain placeholder unified native ad naming the ad unit (error 1, invalid
// request, without an ad unit id or a native-ad listener).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty() || nativeAdListener == null) {
                adListener.onAdFailedToLoad(1);
                return;
            }
            Bundle extras = new Bundle();
            extras.putString("request_agent", request.requestAgent);
            nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad " + adUnitId,
                    "Placeholder native ad for ad unit " + adUnitId, "Open " + adUnitId, Color.GRAY, extras, adListener));
        });
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /** The placeholder ad has no video or AdChoices content for these options to shape. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
