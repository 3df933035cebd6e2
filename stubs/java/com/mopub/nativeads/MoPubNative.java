// Stand-in for MoPub SDK com.mopub.nativeads.MoPubNative. makeRequest() looks the ad unit up in the
// waterfall file (system property ads.waterfall, default stubs/data/ads/waterfall.json: ad unit id
// -> {"custom_event": class name, "server_extras": {...}}), instantiates the custom event and loads
// through it; a loaded ad goes out as a NativeAd with the first registered renderer that supports it.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private final List<MoPubAdRenderer<?>> renderers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener listener;
    private Map<String, Object> localExtras = new HashMap<>();
    private CustomEventNative customEvent;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> extras) {
        localExtras = new HashMap<>(extras);
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        renderers.add(renderer);
    }

    public void makeRequest() {
        handler.post(this::load);
    }

    public void destroy() {
        listener = null;
        if (customEvent != null) customEvent.onInvalidate();
        customEvent = null;
    }

    private void load() {
        if (listener == null) return;
        JSONObject entry;
        try {
            String path = System.getProperty("ads.waterfall", "stubs/data/ads/waterfall.json");
            entry = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).optJSONObject(adUnitId);
        } catch (Exception e) {
            fail(NativeErrorCode.CONNECTION_ERROR);
            return;
        }
        if (entry == null) {
            fail(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        Map<String, String> serverExtras = new HashMap<>();
        JSONObject extras = entry.optJSONObject("server_extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                serverExtras.put(key, extras.optString(key));
            }
        }
        CustomEventNative event;
        try {
            event = (CustomEventNative) Class.forName(entry.getString("custom_event")).newInstance();
        } catch (Exception e) {
            fail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            return;
        }
        customEvent = event;
        // This stub sets no load timeout, unlike MoPub, which reports NETWORK_TIMEOUT when a
        // custom event stays silent, so a custom event that never calls back leaves the request
        // unanswered.
        event.loadNativeAd(context, new CustomEventNative.CustomEventNativeListener() {
            private boolean done;

            @Override
            public void onNativeAdLoaded(BaseNativeAd ad) {
                if (done || customEvent != event || listener == null) {
                    ad.destroy();
                    return;
                }
                done = true;
                for (MoPubAdRenderer<?> renderer : renderers) {
                    if (renderer.supports(ad)) {
                        listener.onNativeLoad(new NativeAd(ad, renderer));
                        return;
                    }
                }
                ad.destroy();
                fail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            }

            @Override
            public void onNativeAdFailed(NativeErrorCode errorCode) {
                // A failure ends the request here, while MoPub would go on to the next network in
                // the ad unit's waterfall; this waterfall file holds a single entry per ad unit.
                if (done || customEvent != event) return;
                done = true;
                fail(errorCode);
            }
        }, new HashMap<>(localExtras), serverExtras);
    }

    private void fail(NativeErrorCode code) {
        if (listener != null) listener.onNativeFail(code);
    }
}
