/*
 * Receives AdMob's unified native ad and wraps it in a GoogleNative.GoogleNativeAd built from the
 * stored context and MoPub listener, keeping the wrapper in the GoogleNative instance's nativeAd
 * field.
 */
package app.ads.adapters;

import android.content.Context;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.nativeads.CustomEventNative;
import com.mopub.nativeads.GoogleNative;

/** Wraps the AdMob ad for MoPub; the GoogleNativeAd constructor reports it loaded. */
public class GoogleNativeAdLoadedListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    private final GoogleNative googleNative;
    private final Context context;
    private final CustomEventNative.CustomEventNativeListener listener;

    public GoogleNativeAdLoadedListener(GoogleNative googleNative, Context context, CustomEventNative.CustomEventNativeListener listener) {
        this.googleNative = googleNative;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
        // Each loaded ad replaces whatever nativeAd held, and the same context and listener go to
        // every wrapper.
        googleNative.nativeAd = new GoogleNative.GoogleNativeAd(context, ad, listener);
    }
}
