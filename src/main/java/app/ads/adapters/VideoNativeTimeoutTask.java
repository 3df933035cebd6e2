package app.ads.adapters;

import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.VideoNative;

/** Fails the load with NETWORK_TIMEOUT when nothing was reported in time. */
public class VideoNativeTimeoutTask implements Runnable {
    private final VideoNative.VideoNativeAd ad;

    public VideoNativeTimeoutTask(VideoNative.VideoNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void run() {
        if (!ad.resultSent.getAndSet(true)) {
            ad.listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
            ad.destroy();
        }
    }
}
