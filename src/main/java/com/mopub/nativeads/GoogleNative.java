/*
 * Loads a Google native ad for one placement and adapts it to the MoPub native ad interface.
 * loadNativeAd reads server and local extras to build the video and native ad options. It wires a
 * loaded-ad listener and an AdListener into an AdLoader, then sends one request.
 * GoogleNativeAdLoadedListener receives this adapter, the caller's context and the MoPub listener.
 * The AdListener forwards clicks and impressions to the nativeAd field, and maps Google error
 * codes to NativeErrorCode values. GoogleNativeAd copies the loaded ad's fields and reports
 * success to the MoPub listener from its own constructor.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.ads.adapters.GoogleNativeAdLoadedListener;

public class GoogleNative extends CustomEventNative {
    /**
     * Keys looked up in serverExtras. Only placement_id is required; every other key falls back to
     * a default when it is absent or cannot be parsed.
     */
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String ADCHOICE_PLACEMENT_KEY = "adchoice_placement";
    public static final String ORIENTATION_KEY = "orientation";
    public static final String VIDEO_VOICE_ON_KEY = "video_voice_on";
    public static final String VIDEO_CLICK_TO_EXPAND_KEY = "video_click_to_expand";
    /**
     * Set by GoogleNativeAdLoadedListener when the ad has loaded. Click and impression callbacks
     * below are dropped while this is null.
     */
    public GoogleNativeAd nativeAd;

    /**
     * Steps run in this order: validate the placement, parse the optional settings, build
     * VideoOptions and NativeAdOptions, attach both listeners, build the loader, then send the
     * request. A missing placement or a null loader is reported synchronously and ends the call.
     * Any later result arrives asynchronously through adLoadedListener or adListener.
     */
    @Override
    public void loadNativeAd(@NonNull final Context context,
                           @NonNull final CustomEventNativeListener customEventNativeListener,
                           @NonNull Map<String, Object> localExtras,
                           @NonNull final Map<String, String> serverExtras) {

        // 2 (landscape) is used unless "portrait" or "any" is given
        int nativeAdOrientation = 2;
        boolean videoVoiceOn = false;
        boolean videoClickToExpand = false;
        // The placement from local extras is the fallback, and a valid server value of 0 to 3
        // replaces it. For example, local 1 with server "3" gives 3, while local 1 with server "7"
        // stays 1.
        Integer adChoicePlacement = (Integer) localExtras.get(GoogleAdRenderer.LOCAL_ADCHOICES_PLACEMENT);
        final String placementId;
        // When placement_id is null or empty, the call reports NATIVE_ADAPTER_CONFIGURATION_ERROR
        // and returns before any Google object is created.
        boolean isDataValid = serverExtras.get(PLACEMENT_ID_KEY)   != null
                && serverExtras.get(PLACEMENT_ID_KEY).length() > 0;
        if (isDataValid) {
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        try {
            // parseBoolean gives true only for "true" in any letter case, so a value such as "yes"
            // or "1" leaves the flag false.
            videoVoiceOn = !TextUtils.isEmpty(serverExtras.get(VIDEO_VOICE_ON_KEY))
                    ? Boolean.parseBoolean(serverExtras.get(VIDEO_VOICE_ON_KEY)) : false;
            videoClickToExpand = !TextUtils.isEmpty(serverExtras.get(VIDEO_CLICK_TO_EXPAND_KEY))
                    ? Boolean.parseBoolean(serverExtras.get(VIDEO_CLICK_TO_EXPAND_KEY)) : false;
            // Matching is exact and case-sensitive. A value of "Portrait" or a missing key keeps
            // the default of 2.
            if (TextUtils.equals("landscape", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 2;
            } else if (TextUtils.equals("portrait", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 1;
            } else if (TextUtils.equals("any", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 0;
            }
        } catch (Exception ignored) {}

        try {
            if (!TextUtils.isEmpty(serverExtras.get(ADCHOICE_PLACEMENT_KEY))) {
                // A non-numeric value such as "top" makes parseInt throw, and the catch below
                // leaves adChoicePlacement unchanged.
                int chosenPlacement = Integer.parseInt(serverExtras.get(ADCHOICE_PLACEMENT_KEY));
                if (chosenPlacement == 0 || chosenPlacement == 1
                        || chosenPlacement == 2 || chosenPlacement == 3) {
                    adChoicePlacement = chosenPlacement;
                }
            }
        } catch (Exception ignored) {
        }

        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        videoOptionsBuilder.setClickToExpandRequested(videoClickToExpand);
        // Start muted receives the inverse of voice-on, so leaving out video_voice_on sets it to true.
        videoOptionsBuilder.setStartMuted(!videoVoiceOn);

        NativeAdOptions.Builder optionsBuilder = new NativeAdOptions.Builder();
        optionsBuilder.setImageOrientation(nativeAdOrientation);
        optionsBuilder.setVideoOptions(videoOptionsBuilder.build());
        if(adChoicePlacement != null)
        {
            optionsBuilder.setAdChoicesPlacement(adChoicePlacement);
        } else {
            // Reached only when local extras held no placement. The server string is parsed here
            // with the same 0–3 check; a non-number or another number leaves the placement unset.
            String serverPlacement = serverExtras.get(ADCHOICE_PLACEMENT_KEY);
            try {
                int placement = Integer.parseInt(serverPlacement);
                if (placement >= 0 && placement <= 3) optionsBuilder.setAdChoicesPlacement(placement);
            } catch (Exception ignored) {
            }
        }


        Context applicationContext = context.getApplicationContext();
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(applicationContext, placementId);
        // The listener receives this adapter so that it can assign nativeAd once the ad arrives.
        // Until then, the click and impression callbacks below do nothing.
        GoogleNativeAdLoadedListener adLoadedListener = new GoogleNativeAdLoadedListener(this, context, customEventNativeListener);
        adLoaderBuilder.forUnifiedNativeAd(adLoadedListener);

        // The anonymous listener reads the nativeAd field each time a callback fires, not when the
        // listener is created, so it sees the ad assigned after loading.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClicked() {
                if (nativeAd != null) {
                    nativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Google integer codes map as follows: 0 to NETWORK_INVALID_STATE, 1 to
                // NETWORK_INVALID_REQUEST, 2 to CONNECTION_ERROR and 3 to NETWORK_NO_FILL. Any
                // other code, such as 9, becomes UNSPECIFIED.
                switch (errorCode) {
                    case 1:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                        break;
                    case 2:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                        break;
                    case 3:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                        break;
                    case 0:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                        break;
                    default:
                        customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                        break;
                }
            }

            @Override
            public void onAdImpression() {
                if (nativeAd != null) {
                    nativeAd.notifyAdImpressed();
                }
            }
        };


        // The listener and the options must be attached before build(), because the AdLoader is
        // configured from the builder at that point.
        adLoaderBuilder.withAdListener(adListener);

        NativeAdOptions options = optionsBuilder.build();
        adLoaderBuilder.withNativeAdOptions(options);

        AdLoader adLoader = adLoaderBuilder.build();
        // build() logs a remote exception and returns null; the load then fails as an internal
        // error (code 0 above) instead of crashing on the request.
        if (adLoader == null) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
            return;
        }

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // forwardNpaIfSet lets GooglePlayServicesAdapterConfiguration add its setting to the
        // request builder before build() is called.
        requestBuilder.setRequestAgent("MoPub");
        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(requestBuilder);
        // loadAd returns at once. Success or failure comes back later through the listeners
        // attached above.
        adLoader.loadAd(requestBuilder.build());
    }

    /**
     * Wraps a loaded UnifiedNativeAd. It copies the text fields, star rating, extras and icon, then reports
     * itself loaded from the constructor.
     */
    public static class GoogleNativeAd extends BaseNativeAd implements ImpressionInterface, ClickInterface {
        @Nullable
        public NativeAd.Image iconImage;
        @Nullable
        public String text;
        @Nullable
        public String callToAction;
        @Nullable
        public String title;
        @Nullable
        public Double starRating;
        @Nullable
        public String advertiser;

        public boolean impressionRecorded;
        /**
         * Impression thresholds: 50 percent visible for 1000 ms by default. A null
         * impressionMinVisiblePx means no pixel threshold has been set.
         */
        public int impressionMinPercentageViewed = 50;
        @Nullable
        public Integer impressionMinVisiblePx = null;
        public int impressionMinTimeViewed = 1000;
        @NonNull
        public final Map<String, Object> extras;
        public final WeakReference<Context> contextRef;
        public final CustomEventNativeListener listener;
        public UnifiedNativeAd sourceAd;

        /**
         * Each text field is copied only when the source value is non-null, so a missing value
         * leaves the field null. A star rating outside 0 to 5, such as 5.5, is logged and left
         * null. Only the application context is kept, held weakly.
         */
        public GoogleNativeAd(@NonNull final Context context,
                                     @NonNull final UnifiedNativeAd unifiedNativeAd,
                                     @NonNull final CustomEventNativeListener customEventNativeListener) {
            extras = new HashMap<>();
            contextRef = new WeakReference<>(context.getApplicationContext());
            listener = customEventNativeListener;
            sourceAd = unifiedNativeAd;

            if (sourceAd.getCallToAction() != null) {
                this.callToAction = sourceAd.getCallToAction();
            }
            if (sourceAd.getBody() != null) {
                this.text = sourceAd.getBody();
            }
            if (sourceAd.getHeadline() != null) {
                this.title = sourceAd.getHeadline();
            }
            if (sourceAd.getStarRating() != null) {
                Double rating = sourceAd.getStarRating();
                if (rating == null) {
                    this.starRating = null;
                } else if (rating >= 0.0 && rating <= 5.0) {
                    this.starRating = rating;
                } else {
                    MoPubLog.d("Ignoring attempt to set invalid star rating (" + rating + "). "
                            + "Must be between " + 0.0 + " and "
                            + 5.0 + ".");
                }
            }
            if (sourceAd.getAdvertiser() != null) {
                this.advertiser = sourceAd.getAdvertiser();
            }
            // This local Bundle shadows the extras field, so this.extras below refers to the map.
            // Every key is copied into the map, and duplicate keys cannot occur because the Bundle
            // holds each key once.
            Bundle extras = sourceAd.getExtras();
            for (String key : extras.keySet()) {
                this.extras.put(key, extras.get(key));
            }

            this.iconImage = sourceAd.getIcon();
            // Success is reported at the end of the constructor, so every field must already be
            // filled. Any assignment added after this line would not be visible when the listener
            // first reads the ad.
            listener.onNativeAdLoaded(this);
        }

        @Override
        public void prepare(@NonNull View view) {
        }

        @Override
        public void clear(@NonNull View view) {
        }

        @Override
        public void destroy() {
            // Releases the Google ad. Afterwards contextRef.get() returns null.
            sourceAd.destroy();
            contextRef.clear();
        }

        @Override
        public void recordImpression(@NonNull View view) {
            // An empty Bundle is passed, so no extra values accompany the recorded impression.
            Bundle bundle = new Bundle();
            sourceAd.recordImpression(bundle);
            // The impression is marked recorded even when the ad refuses it.
            setImpressionRecorded();
        }

        @Override
        public void handleClick(@NonNull View view) {
        }

        @Nullable
        public final String getAdvertiser() {
            return advertiser;
        }



        @Nullable
        public final String getCallToAction() {
            return callToAction;
        }

        /**
         * This getter and the two privacy getters below always return null, so no click or privacy
         * URLs are exposed.
         */
        @Nullable
        public final String getClickDestinationUrl() {

            return null;
        }

        @Nullable
        public final String getPrivacyInformationIconClickThroughUrl() {
            return null;
        }

        @Nullable
        public String getPrivacyInformationIconImageUrl() {
            return null;
        }


        @Nullable
        public final String getTitle() {
            return title;
        }

        @Nullable
        public final NativeAd.Image getIconImage() {
            return iconImage;
        }

        @Nullable
        public final String getText() {
            return text;
        }

        @Nullable
        public final Double getStarRating() {
            return starRating;
        }

        @Nullable
        public final Object getExtra(@NonNull String key) {
            return extras.get(key);
        }

        @Override
        public final int getImpressionMinPercentageViewed() {
            return impressionMinPercentageViewed;
        }

        /**
         * A value outside 0 to 100, such as 101 or -1, is logged and ignored, and the previous
         * value (50 by default) is kept.
         */
        public final void setImpressionMinPercentageViewed(final int minPercentageViewed) {
            if (minPercentageViewed < 0 || minPercentageViewed > 100) {
                MoPubLog.d("Ignoring impressionMinTimeViewed that's not a percent [0, 100]: "
                        + minPercentageViewed);
                return;
            }

            this.impressionMinPercentageViewed = minPercentageViewed;
        }

        @Override
        @Nullable
        public final Integer getImpressionMinVisiblePx() {
            return impressionMinVisiblePx;
        }

        /**
         * Null, zero and negative values are ignored. Once a positive value is set, this setter
         * cannot clear it back to null.
         */
        public final void setImpressionMinVisiblePx(@Nullable Integer minVisiblePx) {
            if (minVisiblePx == null || minVisiblePx <= 0) {
                MoPubLog.d("Ignoring null or non-positive impressionMinVisiblePx: "
                        + minVisiblePx);
                return;
            }

            this.impressionMinVisiblePx = minVisiblePx;
        }

        @Override
        public final int getImpressionMinTimeViewed() {
            return impressionMinTimeViewed;
        }

        @Override
        public final boolean isImpressionRecorded() {
            return impressionRecorded;
        }

        @Override
        public final void setImpressionRecorded() {
            // The flag only ever moves to true. No shown method resets it.
            impressionRecorded = true;
        }
    }
}
