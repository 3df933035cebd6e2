// Stand-in for MoPub SDK com.mopub.nativeads.NativeRendererHelper.
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class NativeRendererHelper {
    public static void addTextView(TextView textView, String text) {
        if (textView == null) {
            MoPubLog.d("No TextView for \"" + text + "\"");
            return;
        }
        textView.setText(text);
    }

    /**
     * This stub fills only TextViews with String extras, and unlike MoPub it loads no image extras
     * into ImageViews.
     */
    public static void updateExtras(View mainView, Map<String, Integer> extrasIds, Map<String, Object> extras) {
        for (Map.Entry<String, Integer> e : extrasIds.entrySet()) {
            View view = mainView.findViewById(e.getValue());
            Object value = extras.get(e.getKey());
            if (view instanceof TextView && value instanceof String) ((TextView) view).setText((String) value);
        }
    }
}
