package app.ads.adapters;

import com.mopub.nativeads.VideoNative;

/** Reloads a failed banner refresh while retries are left. */
public class VideoNativeRetryCallback implements VideoNative.VideoNativeAd.Callback {
    private final VideoNative.VideoNativeAd ad;

    public VideoNativeRetryCallback(VideoNative.VideoNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void call() {
        if (ad.retryCount.incrementAndGet() <= ad.maxRetries) ad.bannerView.loadAd();
    }
}
