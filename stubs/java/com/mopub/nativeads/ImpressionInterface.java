// Stand-in for MoPub SDK com.mopub.nativeads.ImpressionInterface: an ad whose impression NativeAd
// records once its view has been shown for the minimum time.
package com.mopub.nativeads;

import android.view.View;

public interface ImpressionInterface {
    int getImpressionMinPercentageViewed();

    Integer getImpressionMinVisiblePx();

    int getImpressionMinTimeViewed();

    void recordImpression(View view);

    boolean isImpressionRecorded();

    void setImpressionRecorded();
}
