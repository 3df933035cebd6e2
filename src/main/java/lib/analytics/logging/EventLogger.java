/*
 * Singleton that sends events, screen views and user properties to Firebase Analytics, and keeps
 * install time, start count and campaign parameters in SharedPreferences. Its public fields are
 * set from outside, and prefs must be set before any preference method runs. Nothing reaches
 * Firebase unless enabled and firebaseEnabled are both true and firebaseAnalytics is set. The
 * three-argument logEvent, trackEvent, trackScreen, setCurrentScreen and logCampaignParams all end
 * in the five-argument logEvent.
 */
package lib.analytics.logging;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event logger: events, screens, user properties and install campaign parameters go to
 * Firebase Analytics; install time and the start count are kept in its preferences.
 */
public class EventLogger {
    private static final EventLogger INSTANCE = new EventLogger();

    /**
     * Asked on each event whether that event should carry extend_session.
     */
    public interface SessionExtender {
        boolean shouldExtendSession(String event, String category);
    }

    public boolean firebaseEnabled;
    public boolean enabled;
    public SessionExtender sessionExtender;
    public SharedPreferences prefs;
    public FirebaseAnalytics firebaseAnalytics;

    public static EventLogger getInstance() {
        return INSTANCE;
    }

    /** Records the first start once and counts every start. */
    public void onInitialized() {
        // Only the first call stores a time; later calls keep it.
        if (!prefs.contains("install_time")) {
            prefs.edit().putLong("install_time", System.currentTimeMillis()).apply();
        }
        // The count is read and written back on each call, so every start adds one.
        prefs.edit().putInt("usage_count", prefs.getInt("usage_count", 0) + 1).apply();
    }

    public long getSecondsSinceInstall() {
        // Without a stored install time the default is now, which gives 0. Otherwise the
        // milliseconds are divided down, so 90,500 ms gives 90.
        return (System.currentTimeMillis() - prefs.getLong("install_time", System.currentTimeMillis())) / 1000;
    }

    public int getUsageCount() {
        return prefs.getInt("usage_count", 0);
    }

    public Bundle toBundle(Map<String, ?> map) {
        Bundle bundle = new Bundle();
        if (map == null) {
            return bundle;
        }
        for (Map.Entry<String, ?> e : map.entrySet()) {
            Object v = e.getValue();
            // Integer widens to long and Float to double. Other non-null values, such as Boolean
            // or Short, are stored as their toString, and null values are left out.
            if (v instanceof Long || v instanceof Integer) {
                bundle.putLong(e.getKey(), ((Number) v).longValue());
            } else if (v instanceof Double || v instanceof Float) {
                bundle.putDouble(e.getKey(), ((Number) v).doubleValue());
            } else if (v != null) {
                bundle.putString(e.getKey(), v.toString());
            }
        }
        return bundle;
    }

    public void logEvent(String event, String category, String key, Map<String, ?> map, boolean extendSession) {
        if (!enabled || !firebaseEnabled || firebaseAnalytics == null) {
            return;
        }
        Bundle bundle = toBundle(map);
        // Either the caller or the sessionExtender can turn the flag on.
        if (extendSession || (sessionExtender != null && sessionExtender.shouldExtendSession(event, category))) {
            bundle.putLong("extend_session", 1L);
        }
        // Category and key are written after the map's entries, so they replace any item_category
        // or item_name the map carried.
        if (!TextUtils.isEmpty(category)) {
            bundle.putString("item_category", category);
        }
        if (!TextUtils.isEmpty(key)) {
            bundle.putString("item_name", key);
        }
        firebaseAnalytics.logEvent(event, bundle);
    }

    public void logEvent(String event, String category, String key) {
        logEvent(event, category, key, null, false);
    }

    public void trackEvent(String event, String category, String key) {
        logEvent(event, category, key, null, false);
    }

    public void setCurrentScreen(Activity activity, String screenName) {
        trackScreen(screenName);
    }

    public void trackScreen(String screenName) {
        Map<String, String> params = new HashMap<>();
        params.put("screen_name", screenName);
        logEvent("screen_view", null, null, params, false);
    }

    public void setUserProperty(String key, String value) {
        if (enabled && firebaseEnabled && firebaseAnalytics != null && key != null) {
            firebaseAnalytics.setUserProperty(key, value);
        }
    }

    /** "utm_source=a&utm_medium=b" → {utm_source=a, utm_medium=b}. */
    public static Map<String, String> parseReferrer(String referrer) {
        Map<String, String> map = new HashMap<>();
        // The leading ? makes the text a query string that Uri can split. A name that repeats
        // keeps its first value.
        Uri uri = Uri.parse("?" + referrer);
        for (String name : uri.getQueryParameterNames()) {
            map.put(name, uri.getQueryParameter(name));
        }
        return map;
    }

    public void setCampaignParams(Map<String, String> params) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Every key gets the campaign_ prefix, and all of them are written in one apply.
            editor.putString("campaign_" + e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public void logCampaignParams(Map<String, String> params) {
        // utm_source becomes item_category and utm_campaign becomes item_name; every parameter
        // also goes in as a string.
        logEvent("campaign_details", params.get("utm_source"), params.get("utm_campaign"), params, false);
    }
}
