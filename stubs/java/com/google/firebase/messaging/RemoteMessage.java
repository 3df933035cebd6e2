// Stand-in for Firebase Cloud Messaging's message (Firebase needs a Google project and its
// servers). Built from a Bundle: "from" is the sender, "notification.title", "notification.body"
// and "notification.link" make the notification payload, every other string entry is data.
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String N = "notification.";
    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keys the SDK keeps out of data, such as those starting with google. or gcm., stay in
            // this map here.
            if (!key.equals("from") && !key.startsWith(N) && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        String title = bundle.getString(N + "title"), body = bundle.getString(N + "body");
        String link = bundle.getString(N + "link");
        notification = title == null && body == null && link == null ? null
                : new Notification(title, body, link == null ? null : Uri.parse(link));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri link;

        Notification(String title, String body, Uri link) {
            this.title = title;
            this.body = body;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public Uri getLink() {
            return link;
        }
    }
}
