// Stand-in for Google Mobile Ads com.google.android.gms.ads.formats.UnifiedNativeAdView: the ad's
// root view; setNativeAd makes its registered asset views report clicks and fills the media view.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnifiedNativeAdView extends FrameLayout {
    private final Set<View> assetViews = new LinkedHashSet<>();
    private MediaView mediaView;

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setHeadlineView(View view) {
        assetViews.add(view);
    }

    public void setBodyView(View view) {
        assetViews.add(view);
    }

    public void setCallToActionView(View view) {
        assetViews.add(view);
    }

    public void setIconView(View view) {
        assetViews.add(view);
    }

    public void setStarRatingView(View view) {
        assetViews.add(view);
    }

    public void setAdvertiserView(View view) {
        assetViews.add(view);
    }

    /** AdChoices information is not served here; the view stays empty. */
    public void setAdChoicesView(AdChoicesView view) {
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        for (View view : assetViews) view.setOnClickListener(v -> ad.performClick());
        if (mediaView != null) {
            mediaView.setBackground(ad.getIcon().getDrawable());
            mediaView.setOnClickListener(v -> ad.performClick());
        }
    }
}
