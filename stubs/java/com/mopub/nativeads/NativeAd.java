// Stand-in for MoPub SDK com.mopub.nativeads.NativeAd: a loaded ad with the renderer chosen for it;
// records one impression (view shown for the ad's minimum time) and the clicks to its listener.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private final BaseNativeAd baseNativeAd;
    private final MoPubAdRenderer<?> renderer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubNativeEventListener listener;
    private View adView;
    private boolean impressed;
    private boolean destroyed;

    NativeAd(BaseNativeAd baseNativeAd, MoPubAdRenderer<?> renderer) {
        this.baseNativeAd = baseNativeAd;
        this.renderer = renderer;
        baseNativeAd.setNativeEventListener(new BaseNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                if (impressed || destroyed) return;
                impressed = true;
                if (listener != null) listener.onImpression(adView);
            }

            @Override
            public void onAdClicked() {
                if (!destroyed && listener != null) listener.onClick(adView);
            }
        });
    }

    public MoPubAdRenderer<?> getMoPubAdRenderer() {
        return renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    @SuppressWarnings("unchecked")
    public void renderAdView(View view) {
        ((MoPubAdRenderer<BaseNativeAd>) renderer).renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        if (destroyed) return;
        adView = view;
        baseNativeAd.prepare(view);
        if (baseNativeAd instanceof ClickInterface) {
            view.setOnClickListener(v -> ((ClickInterface) baseNativeAd).handleClick(v));
        }
        if (baseNativeAd instanceof ImpressionInterface) {
            ImpressionInterface ad = (ImpressionInterface) baseNativeAd;
            // Unlike MoPub's visibility tracking, which also needs
            // getImpressionMinPercentageViewed() or getImpressionMinVisiblePx() of the view on
            // screen, this check needs only isShown() once the minimum time has passed, and it
            // runs once, so a view hidden at that moment gets no impression until it is attached
            // again.
            Runnable check = () -> {
                if (!destroyed && adView == view && view.isShown() && !ad.isImpressionRecorded()) ad.recordImpression(view);
            };
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    handler.postDelayed(check, ad.getImpressionMinTimeViewed());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    handler.removeCallbacks(check);
                }
            });
            if (view.isAttachedToWindow()) handler.postDelayed(check, ad.getImpressionMinTimeViewed());
        }
    }

    public void destroy() {
        if (destroyed) return;
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        baseNativeAd.destroy();
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
