// Stand-in for Firebase Analytics (Firebase needs a Google project and its servers): events,
// the user id and user properties are kept here and written to the log instead of being sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private boolean enabled = true;
    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();

    public static final class Event {
        public static final String SEARCH = "search";
    }

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled) Log.i(TAG, "event " + name + " " + (params == null ? "{}" : params.toString()));
    }

    public synchronized void setUserId(String id) {
        userId = id;
        if (enabled) Log.i(TAG, "user id " + id);
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
        if (enabled) Log.i(TAG, "user property " + name + "=" + value);
    }
}
