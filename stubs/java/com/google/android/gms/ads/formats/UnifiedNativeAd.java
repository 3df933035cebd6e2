// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.UnifiedNativeAd: the assets of
// a loaded ad; impressions and clicks go to the loader's AdListener.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

public class UnifiedNativeAd extends NativeAd {
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final int imageColor;
    private final Bundle extras;
    private final AdListener adListener;
    private boolean destroyed;

    public UnifiedNativeAd(String headline, String body, String callToAction, int imageColor, Bundle extras, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.imageColor = imageColor;
        this.extras = extras;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /** The placeholder names no advertiser. */
    public String getAdvertiser() {
        return null;
    }

    /** The placeholder is not an app install ad and has no rating. */
    public Double getStarRating() {
        return null;
    }

    public Bundle getExtras() {
        return extras;
    }

    public Image getIcon() {
        return new Image(new ColorDrawable(imageColor));
    }

    public boolean recordImpression(Bundle bundle) {
        if (destroyed) return false;
        adListener.onAdImpression();
        return true;
    }

    void performClick() {
        if (!destroyed) adListener.onAdClicked();
    }

    public void destroy() {
        destroyed = true;
    }
}
