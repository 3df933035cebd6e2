// Stand-in for Amazon APS com.amazon.device.ads.DTBAdRequest: answers, on the main looper, with a
// plain bid for the first requested slot (a failure before AdRegistration or without a slot).
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!AdRegistration.isInitialized()) {
                callback.onFailure(new AdError("AdRegistration has no app key"));
            } else if (sizes.length == 0 || sizes[0].slotUUID == null || sizes[0].slotUUID.isEmpty()) {
                callback.onFailure(new AdError("No slot requested"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes[0]));
            }
        });
    }
}
