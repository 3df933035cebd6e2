package app.ads.adapters;

import com.mopub.nativeads.VideoNative;

/** Loads the banner once its bid (or no bid) is in. */
public class VideoNativeLoadCallback implements VideoNative.VideoNativeAd.Callback {
    private final VideoNative.VideoNativeAd ad;

    public VideoNativeLoadCallback(VideoNative.VideoNativeAd ad) {
        this.ad = ad;
    }

    @Override
    public void call() {
        ad.bannerView.loadAd();
    }
}
