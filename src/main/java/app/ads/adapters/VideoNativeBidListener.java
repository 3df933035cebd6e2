package app.ads.adapters;

import com.amazon.device.ads.DTBAdResponse;
import com.mopub.nativeads.VideoNative;

import java.util.Map;

/**
 * Puts an Amazon bid's keywords over the banner's earlier keywords (no bid: the earlier ones
 * stay), frees the ad for the next bid request, then runs the callback.
 */
public class VideoNativeBidListener {
    private final VideoNative.VideoNativeAd ad;
    private final String oldKeywords;
    private final VideoNative.VideoNativeAd.Callback callback;

    public VideoNativeBidListener(VideoNative.VideoNativeAd ad, String oldKeywords, VideoNative.VideoNativeAd.Callback callback) {
        this.ad = ad;
        this.oldKeywords = oldKeywords;
        this.callback = callback;
    }

    public void onBidResult(DTBAdResponse response) {
        String keywords = oldKeywords;
        if (response != null) {
            Map<String, String> merged = ad.parseKeywords(oldKeywords);
            merged.putAll(ad.parseKeywords(response.getMoPubKeywords()));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : merged.entrySet()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(e.getKey()).append(':').append(e.getValue());
            }
            keywords = sb.toString();
        }
        ad.bannerView.setKeywords(keywords);
        ad.loadStarted.set(false);
        if (callback != null) callback.call();
    }
}
