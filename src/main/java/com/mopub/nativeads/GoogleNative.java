package com.mopub.nativeads;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.zzadz;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.ads.adapters.GoogleNativeAdLoadedListener;
import z.g.b.c.a.c;
import z.g.b.c.a.d;
import z.g.b.c.a.e;
import z.g.b.c.a.q;
import z.g.b.c.a.t.g;
import z.g.b.c.g.a.e5;
import z.g.b.c.g.a.hi2;
import z.g.b.c.g.a.kh2;
import z.g.b.c.g.a.u4;
import z.g.b.c.g.a.va;
import z.g.b.c.g.a.vh2;
import z.g.b.c.g.a.zg2;
import z.g.b.c.g.a.zh2;

/**
 * Loads a native ad for the placement in serverExtras. It reports success or failure only through
 * the supplied listener.
 */
public class GoogleNative extends CustomEventNative {
    public static final String PLACEMENT_ID_KEY = "placement_id";
    public static final String ADCHOICE_PLACEMENT_KEY = "adchoice_placement";
    public static final String ORIENTATION_KEY = "orientation";
    public static final String VIDEO_VOICE_ON_KEY = "video_voice_on";
    public static final String VIDEO_CLICK_TO_EXPAND_KEY = "video_click_to_expand";
    /**
     * Click and impression callbacks below are dropped while this is null. Nothing in this class
     * assigns it.
     */
    public GoogleNativeAd nativeAd;

    @Override
    public void loadNativeAd(@NonNull final Context context,
                           @NonNull final CustomEventNativeListener customEventNativeListener,
                           @NonNull Map<String, Object> localExtras,
                           @NonNull final Map<String, String> serverExtras) {

        // 2 (landscape) is used unless "portrait" or "any" is given
        int nativeAdOrientation = 2;
        boolean videoVoiceOn = false;
        boolean videoClickToExpand = false;
        // Local extras give the starting AdChoices placement. A server value in 0–3 replaces it.
        Integer adChoicePlacement = (Integer) localExtras.get(ADCHOICE_PLACEMENT_KEY);
        final String placementId;
        // A missing or empty placement id fails the load at once with a configuration error, and
        // no request is sent.
        boolean isDataValid = serverExtras.get(PLACEMENT_ID_KEY)   != null
                && serverExtras.get(PLACEMENT_ID_KEY).length() > 0;
        if (isDataValid) {
            placementId = serverExtras.get(PLACEMENT_ID_KEY);
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        try {
            // A missing or empty flag stays false. Any text other than "true" (in any letter case)
            // parses to false.
            videoVoiceOn = !TextUtils.isEmpty(serverExtras.get(VIDEO_VOICE_ON_KEY))
                    ? Boolean.parseBoolean(serverExtras.get(VIDEO_VOICE_ON_KEY)) : false;
            videoClickToExpand = !TextUtils.isEmpty(serverExtras.get(VIDEO_CLICK_TO_EXPAND_KEY))
                    ? Boolean.parseBoolean(serverExtras.get(VIDEO_CLICK_TO_EXPAND_KEY)) : false;
            // The orientation match is exact and case-sensitive. Unknown values such as "Portrait"
            // keep the default 2.
            if (TextUtils.equals("landscape", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 2;
            } else if (TextUtils.equals("portrait", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 1;
            } else if (TextUtils.equals("any", serverExtras.get(ORIENTATION_KEY))) {
                nativeAdOrientation = 0;
            }
        } catch (Exception ignored) {}

        try {
            // The server value overrides the local one only when it parses to 0, 1, 2 or 3. For
            // example, "7" or "x" leaves the local value in place.
            if (!TextUtils.isEmpty(serverExtras.get(ADCHOICE_PLACEMENT_KEY))) {
                int chosenPlacement = Integer.parseInt(serverExtras.get(ADCHOICE_PLACEMENT_KEY));
                if (chosenPlacement == 0 || chosenPlacement == 1
                        || chosenPlacement == 2 || chosenPlacement == 3) {
                    adChoicePlacement = chosenPlacement;
                }
            }
        } catch (Exception ignored) {
        }

        q.a videoOptionsBuilder = new q.a();
        videoOptionsBuilder.b = videoClickToExpand;
        // Field a receives the inverse of voice-on, so leaving out video_voice_on sets it to true.
        videoOptionsBuilder.a = !videoVoiceOn;

        z.g.b.c.a.t.b.a optionsBuilder = new z.g.b.c.a.t.b.a();
        optionsBuilder.b = nativeAdOrientation;
        optionsBuilder.d = new q(videoOptionsBuilder, null);
        if(adChoicePlacement != null)
        {
            optionsBuilder.e = adChoicePlacement;
        } else {
            // Reached only when local extras held no placement. The server string is parsed here
            // without the 0–3 check, and a non-number leaves e unset.
            String variable = serverExtras.get(ADCHOICE_PLACEMENT_KEY);
            try {
                optionsBuilder.e = Integer.parseInt(variable);
            } catch (Exception ignored) {
            }
        }


        // The loader is built on the application context, while the loaded-ad listener still
        // receives the caller's context.
        Context applicationContext = context.getApplicationContext();
         z.b.a.a0.d.q(applicationContext, "context cannot be null");
        kh2 clientFactory = zh2.j.b;
        va adapterCreator = new va();
        Objects.requireNonNull(clientFactory);
         hi2 adLoaderBuilder = (hi2)new vh2(clientFactory, applicationContext, placementId, adapterCreator).b(applicationContext, false);
        GoogleNativeAdLoadedListener adLoadedListener = new GoogleNativeAdLoadedListener(this, context, customEventNativeListener);
        // Each builder step catches RemoteException and only logs it. A failed step leaves that
        // piece out rather than failing the load.
        try {
            adLoaderBuilder.v4(new e5(adLoadedListener));
        } catch (RemoteException e) {
            z.g.b.c.d.k.d.F2("Failed to add google native ad listener", e);
        }

        // Failure codes 0–3 map to specific NativeErrorCodes. Any other code reports UNSPECIFIED.
        z.g.b.c.a.c adListener = new c() {
            @Override
            public void onAdClicked() {
                if (nativeAd != null) {
                    nativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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


        try {
            adLoaderBuilder.X0(new zg2(adListener));
        } catch (RemoteException e) {
            z.g.b.c.d.k.d.F2("Failed to set AdListener.", e);
        }

        // Built only after every option field above is set, because later changes to
        // optionsBuilder would not reach this request.
        z.g.b.c.a.t.b options = optionsBuilder.a();
        try {
            adLoaderBuilder.a5(new zzadz(options));
        } catch (RemoteException e) {
            z.g.b.c.d.k.d.F2("Failed to specify native ad options", e);
        }

        d adLoader = null;
        try {
            adLoader = new d(applicationContext, adLoaderBuilder.U4());
        } catch (RemoteException e) {
            z.g.b.c.d.k.d.A2("Failed to build AdLoader.", e);
        }

        e.a requestBuilder = new e.a();
        requestBuilder.a.n = "MoPub";
        // forwardNpaIfSet sees the builder before build(), so anything it adds is part of the
        // request.
        GooglePlayServicesAdapterConfiguration.forwardNpaIfSet(requestBuilder);
        adLoader.a(requestBuilder.b());
    }

    /**
     * Wraps a loaded g. It copies the text fields, star rating, extras and icon, then reports
     * itself loaded from the constructor.
     */
    public static class GoogleNativeAd extends BaseNativeAd implements ImpressionInterface, ClickInterface {
        @Nullable
        public z.g.b.c.a.t.a.b iconImage;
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

        /**
         * Impression defaults are 50 percent visible for 1000 ms, with no pixel minimum until one
         * is set.
         */
        public boolean impressionRecorded;
        public int impressionMinPercentageViewed = 50;
        @Nullable
        public Integer impressionMinVisiblePx = null;
        public int impressionMinTimeViewed = 1000;
        @NonNull
        public final Map<String, Object> extras;
        /**
         * Holds the application context weakly. destroy() clears it.
         */
        public final WeakReference<Context> contextRef;
        public final CustomEventNativeListener listener;
        public g sourceAd;

        public GoogleNativeAd(@NonNull final Context context,
                                     @NonNull final g gna,
                                     @NonNull final CustomEventNativeListener customEventNativeListener) {
            extras = new HashMap<>();
            contextRef = new WeakReference<>(context.getApplicationContext());
            listener = customEventNativeListener;
            sourceAd = gna;

            // A null value from sourceAd leaves the matching field null.
            if (sourceAd.c() != null) {
                this.callToAction = sourceAd.c();
            }
            if (sourceAd.b() != null) {
                this.text = sourceAd.b();
            }
            if (sourceAd.e() != null) {
                this.title = sourceAd.e();
            }
            if (sourceAd.g() != null) {
                Double rating = sourceAd.g();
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
            if (sourceAd.a() != null) {
                this.advertiser = sourceAd.a();
            }
            sourceAd.d();
            Bundle extras = sourceAd.d();
            for (String key : extras.keySet()) {
                this.extras.put(key, extras.get(key));
            }

            // The cast assumes sourceAd is a u4. Any other g throws ClassCastException here,
            // before the listener hears anything.
            this.iconImage = ((u4) sourceAd).c;
            // Called last so the listener sees every field already filled.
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
            // A RemoteException from the remote destroy is only logged. The context reference is
            // cleared regardless.
            try{
                ((u4) sourceAd).a.destroy();
            } catch (RemoteException e) {
                z.g.b.c.d.k.d.A2("", e);
            }
            contextRef.clear();
        }

        @Override
        public void recordImpression(@NonNull View view) {
            Bundle bundle = new Bundle();
            try{
                ((u4) sourceAd).a.S3(bundle);
            } catch (RemoteException e) {
                z.g.b.c.d.k.d.A2("", e);
            }
            // The impression is marked recorded even when the remote call throws.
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
         * This and the two privacy getters below always return null.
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
        public final z.g.b.c.a.t.a.b getIconImage() {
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

        public final void setImpressionMinPercentageViewed(final int minPercentageViewed) {
            // Values outside 0–100 are logged and ignored, keeping the previous value.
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

        public final void setImpressionMinVisiblePx(@Nullable Integer minVisiblePx) {
            // Null, zero and negative values are ignored, so once a pixel minimum is set it cannot
            // be cleared back to null.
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
            impressionRecorded = true;
        }
    }
}
