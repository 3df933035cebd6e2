// Stand-in for Firebase Remote Config (Firebase needs a Google project and its servers): values
// come from the defaults XML resource the app gives; a fetch completes with nothing new.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {}

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The settings are only stored; with nothing fetched, their interval and timeout change
     * nothing, unlike the SDK.
     */
    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        // Parses on the calling thread and returns an already finished task, where the SDK does
        // this work in the background.
        Map<String, String> read = new HashMap<>();
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser xml = app.getResources().getXml(xmlResId);
            try {
                String tag = null, key = null, value = null;
                for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                    if (e == XmlPullParser.START_TAG) {
                        tag = xml.getName();
                        if ("entry".equals(tag)) { key = null; value = ""; }
                    } else if (e == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) key = xml.getText().trim();
                        else if ("value".equals(tag)) value = xml.getText();
                    } else if (e == XmlPullParser.END_TAG) {
                        tag = null;
                        if ("entry".equals(xml.getName()) && key != null) read.put(key, value);
                    }
                }
            } finally {
                xml.close();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** Nothing is fetched, so nothing new is activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value == null ? "" : value;
    }
}
