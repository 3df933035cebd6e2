package bids.amazon.callbacks;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdResponse;

import app.ads.adapters.VideoNativeBidListener;

/** Hands an Amazon bid, or no bid on failure, to the VideoNative bid listener. */
public class AmazonBidCallback implements DTBAdCallback {
    private final VideoNativeBidListener listener;

    public AmazonBidCallback(VideoNativeBidListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(DTBAdResponse response) {
        listener.onBidResult(response);
    }

    @Override
    public void onFailure(AdError error) {
        listener.onBidResult(null);
    }
}
