/*
 * Shows a MoPub 300x250 banner, inflated from a layout, as a native ad. Before each load it
 * optionally fetches an Amazon bid. loadNativeAd parses the server extras, creates one
 * VideoNativeAd, starts its first bid-then-load and posts a timeout task on the ad's handler.
 * VideoNativeAd receives the banner callbacks. Its resultSent flag makes sure the MoPub listener
 * hears one loaded or failed result, while later loads only refresh the banner. The loadStarted
 * flag is claimed by each bid request. onInvalidate tears the ad down only when enable_invalidate
 * was true.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdSize;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AmazonAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.ads.adapters.VideoNativeBidListener;
import app.ads.adapters.VideoNativeLoadCallback;
import app.ads.adapters.VideoNativeRetryCallback;
import app.ads.adapters.VideoNativeTimeoutTask;
import bids.amazon.callbacks.AmazonBidCallback;
import motivation.daily.quotes.R;

public class VideoNative extends CustomEventNative {
    /**
     * Holds the ad created by the most recent loadNativeAd call. onInvalidate destroys it and sets
     * it back to null, so a second invalidate does nothing.
     */
    public VideoNativeAd videoAd;
    /**
     * Set from the enable_invalidate server extra. While it is false, onInvalidate leaves the ad
     * alive.
     */
    public boolean enableInvalidate = false;

    /**
     * Shared by all instances and incremented atomically. Because it starts at -1, the first
     * VideoNativeAd gets id 0 and the next gets id 1.
     */
    public static final AtomicLong instanceCounter = new AtomicLong(-1);

    @Override
    public void loadNativeAd(@NonNull final Context context,
                           @NonNull final CustomEventNativeListener customEventNativeListener,
                           @NonNull final Map<String, Object> localExtras,
                           @NonNull final Map<String, String> serverExtras) {
        String placementId = "";
        boolean isDataValid = serverExtras.get("placement_id")   != null
                && serverExtras.get("placement_id").length() > 0;
        if (isDataValid) {
            // A missing placement is reported as NETWORK_NO_FILL, not as a configuration error,
            // and is logged before returning.
            placementId = serverExtras.get("placement_id");
        } else {
            NativeErrorCode errorCode = NativeErrorCode.NETWORK_NO_FILL;
            customEventNativeListener.onNativeAdFailed(errorCode);
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, "VideoNative", errorCode.getIntCode(), errorCode);
            return;
        }


        long retries=0;
        try {
            String retriesString = serverExtras.get("retries");
            // Only plain digit strings are parsed, so "-1" or "3a" leave retries at 0. An
            // overflowing value such as twenty nines throws, and the catch also leaves 0.
            if (!TextUtils.isEmpty(retriesString) && TextUtils.isDigitsOnly(retriesString)) {
                retries = Long.parseLong(retriesString);
            }
        } catch (Throwable ignored) {
        }


        String slotUuid = serverExtras.get("slot_uuid");

        // Defaults to 300000 ms. A non-numeric value keeps the default. A negative value is
        // accepted here and becomes a delay of 0 in the constructor.
        long timeout = 300000;
        try {
            String stringTime = serverExtras.get("timeout");
            if (!TextUtils.isEmpty(stringTime)) {
                timeout = Long.parseLong(stringTime);
            }
        } catch (Throwable ignored) {
        }

        try {
            String invalidate = serverExtras.get("enable_invalidate");
            if (!TextUtils.isEmpty(invalidate)) {
                enableInvalidate = Boolean.parseBoolean(invalidate);
            }
        } catch (Throwable ignored) {
        }

        boolean refreshControl = false;
        try {
            String refresh = serverExtras.get("refresh_control");
            if (!TextUtils.isEmpty(refresh)) {
                // When this is true, the banner's auto-refresh is turned off in the constructor
                // and turned back on only in prepare, when the ad is shown.
                refreshControl = Boolean.parseBoolean(refresh);
            }
        } catch (Throwable ignored) {
        }

        MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_ATTEMPTED, "VideoNative");

        try {
            final long startTime = System.currentTimeMillis();
            // The layout is inflated without a parent. If the root view is not a MoPubView, the
            // cast throws and the catch below reports UNSPECIFIED.
            final MoPubView adView = (MoPubView) LayoutInflater.from(context).inflate(R.layout.native_adapter_mopub_video, null);
            adView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            adView.setAdUnitId(placementId);

            // The time spent inflating is subtracted from the timeout. For example, a 300000 ms
            // timeout with 150 ms of inflation gives a delay of 299850 ms.
            VideoNativeAd ad = new VideoNativeAd(adView, refreshControl, (timeout - (System.currentTimeMillis() - startTime)), retries, slotUuid, customEventNativeListener);

            videoAd = ad;
            // The ad listens to its own banner before the load starts, so no banner callback is
            // missed.
            ad.bannerView.setBannerAdListener(ad);
            // force is true, so a bid is requested even if the banner already has keywords.
            ad.loadWithBids(true, new VideoNativeLoadCallback(ad));

            ad.handler.postDelayed(ad.timeoutTask, ad.delayMillis);

        } catch (Throwable e) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, "VideoNative", NativeErrorCode.UNSPECIFIED.getIntCode(), NativeErrorCode.UNSPECIFIED);
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);

        }
    }

    @Override
    public void onInvalidate() {
        if (videoAd == null) return;
        if (enableInvalidate) {
            videoAd.invalidate();
            videoAd.destroy();
            videoAd = null;
        }
    }

    public static class VideoNativeAd extends BaseNativeAd implements MoPubView.BannerAdListener, AutoRefreshable{
        public MoPubView bannerView;
        /**
         * loadStarted guards bid requests. resultSent makes the first result the only one
         * reported. retryCount is reset to 0 on every successful banner load.
         */
        public final AtomicBoolean loadStarted;
        public final AtomicBoolean resultSent;
        public final AtomicInteger retryCount;
        public final CustomEventNativeListener listener;
        public final String slotUuid;
        public boolean autoRefresh = false;
        public long delayMillis;
        public Handler handler;
        public long instanceId;
        public long maxRetries;
        public Runnable timeoutTask;

        /**
         * The Handler is created on the calling thread's Looper, so the timeout task runs on that
         * thread.
         */
        public VideoNativeAd(final MoPubView moPubView, boolean autoRefresh, long timeoutMillis, long retries, @Nullable String slotUuid, @NonNull CustomEventNativeListener customEventNativeListener) {
            this.resultSent = new AtomicBoolean(false);
            this.loadStarted = new AtomicBoolean(false);
            this.retryCount = new AtomicInteger(0);
            this.bannerView = moPubView;
            this.autoRefresh = autoRefresh;
            if (autoRefresh) {
                moPubView.setAutorefreshEnabled(false);
            }
            // retries is capped at 5, so a server value of 12 gives 5.
            this.maxRetries = Math.min(retries, 5L);
            this.listener = customEventNativeListener;
            this.slotUuid = slotUuid;
            // A zero or negative remaining time becomes 0, and the timeout task then runs as soon
            // as the handler processes it.
            this.delayMillis = timeoutMillis <= 0 ? 0L : timeoutMillis;
            this.instanceId = VideoNative.instanceCounter.incrementAndGet();
            this.handler = new Handler();
            this.timeoutTask = new VideoNativeTimeoutTask(this);
        }

        /**
         * The pending timeout is removed and the listener detached before the banner is destroyed,
         * so neither the timeout task nor a late banner callback reaches this ad afterwards.
         */
        @Override
        public void destroy() {
            MoPubLog.log(MoPubLog.AdLogEvent.CUSTOM, "VideoNative" + " Destroy() called");
            invalidate();
            this.handler.removeCallbacks(this.timeoutTask);
            this.bannerView.setBannerAdListener(null);
            this.bannerView.destroy();
        }

        /**
         * Example: "a:1,b:2,c" gives {a=1, b=2}. A pair such as "x:y:z" has three parts and is
         * dropped, and a repeated key keeps its last value.
         */
        public final HashMap<String, String> parseKeywords(@Nullable String keywords) {
            HashMap<String, String> hashMap = new HashMap<>();
            if (!TextUtils.isEmpty(keywords)) {
                for (String pair : keywords.split(",")) {
                    String[] parts = pair.split(":");
                    if (parts.length == 2) {
                        hashMap.put(parts[0], parts[1]);
                    }
                }
            }
            return hashMap;
        }

        // Requests an Amazon bid before loading, unless keywords are already set (and not forced) or a request already started
        public final void loadWithBids(final boolean force, final Callback callback) {
            String adKeywords = this.bannerView.getKeywords();
            // getAndSet claims the request atomically, so of two overlapping calls only one starts
            // a bid. When the request is not started, a non-null callback runs directly instead.
            if ((force || TextUtils.isEmpty(adKeywords)) && !this.loadStarted.getAndSet(true)) {
                VideoNativeBidListener bidListener = new VideoNativeBidListener(this, adKeywords, callback);
                // Amazon is asked for a bid only when its network is initialized and slotUuid is
                // non-empty. Otherwise onBidResult(null) runs synchronously.
                if (AmazonAdapterConfiguration.isNetworkInitialized() && !TextUtils.isEmpty(this.slotUuid)) {

                    try {
                        // The 300x250 bid size matches the HEIGHT_250 banner size.
                        DTBAdSize adSize = new DTBAdSize(300, 250, this.slotUuid);
                        DTBAdRequest adRequest = new DTBAdRequest();
                        adRequest.setSizes(adSize);
                        adRequest.loadAd(new AmazonBidCallback(bidListener));
                        return;
                    } catch (Throwable ignored) {
                        // If building or sending the bid request throws, the load continues as if
                        // no bid had been returned.
                        bidListener.onBidResult(null);
                        return;
                    }

                }
                bidListener.onBidResult(null);
            } else if (callback != null) {
                callback.call();
            }
        }


        @Override
        public void onBannerExpanded(MoPubView moPubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {
        }

        public interface Callback {
            void call();
        }


        @Override
        public void prepare(@NonNull View view) {
            MoPubLog.log(MoPubLog.AdLogEvent.SHOW_SUCCESS, "VideoNative");
            // An impression is reported each time prepare is called. With refresh control on,
            // auto-refresh starts only now.
            this.notifyAdImpressed();
            if (this.autoRefresh) {
                this.bannerView.setAutorefreshEnabled(true);
            }
        }

        @Override
        public void clear(@NonNull View view) {

        }

        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_SUCCESS, "VideoNative");
            // Callbacks are ignored after invalidation or when they come from a different
            // MoPubView.
            if (!isInvalidated()) {
                if (moPubView == this.bannerView) {
                    // Only the first successful load reaches the MoPub listener. Later loads come
                    // from banner refreshes.
                    if (!this.resultSent.getAndSet(true)) {
                        this.listener.onNativeAdLoaded(this);
                    }
                    this.retryCount.set(0);
                    // Asks for a new bid for the next refresh. Because loadStarted is set and the
                    // callback is null, nothing happens unless loadStarted has been cleared since
                    // the last request.
                    this.loadWithBids(true, null);

                    this.bannerView.setVisibility(View.VISIBLE);
                    this.bannerView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);

                }
            }
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            if (!isInvalidated()) {
                MoPubLog.log(MoPubLog.AdapterLogEvent.LOAD_FAILED, "VideoNative", moPubErrorCode.getIntCode(), moPubErrorCode);

                if (moPubView == this.bannerView) {
                    if (!this.resultSent.getAndSet(true)) {
                        // mapped by the ordinal of MoPubErrorCode
                        switch (moPubErrorCode.ordinal()) {
                            // Because the switch uses ordinals, reordering the MoPubErrorCode
                            // constants changes which NativeErrorCode is reported. Any ordinal not
                            // listed maps to UNSPECIFIED.
                            case 3:
                            case 4:
                                this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                break;
                            case 5:
                                this.listener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                                break;
                            case 11:
                                this.listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                                break;
                            case 13:
                                this.listener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                                break;
                            case 16:
                                this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                                break;
                            case 17:
                                this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                                break;
                            case 18:
                                this.listener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                                break;
                            default:
                                this.listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                                break;
                        }
                        // A failure before any result is final: the ad is destroyed after
                        // reporting it.
                        destroy();
                    } else {
                        // After a result has already been sent, a failure comes from a refresh. It
                        // triggers a reload through VideoNativeRetryCallback without forcing a new
                        // bid when the banner already has keywords.
                        this.loadWithBids(false, new VideoNativeRetryCallback(this));
                    }
                }
            }

        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {
            MoPubLog.log(MoPubLog.AdapterLogEvent.CLICKED, "VideoNative");

            // Clicks are forwarded only from this ad's own banner, and each click forces the
            // banner to refresh.
            if (moPubView == this.bannerView) {
                this.notifyAdClicked();
                this.bannerView.forceRefresh();
            }
        }

    }
}
