// Stand-in for MoPub SDK com.mopub.common.logging.MoPubLog: writes to the Android log unless the level is NONE.
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    private static final String TAG = "MoPub";
    private static volatile LogLevel level = LogLevel.INFO;

    public enum LogLevel { DEBUG, INFO, NONE }

    /**
     * Only a few of the SDK's event constants are present here.
     */
    public enum AdapterLogEvent { LOAD_ATTEMPTED, LOAD_SUCCESS, LOAD_FAILED, CLICKED, CUSTOM_WITH_THROWABLE }

    public enum AdLogEvent { CUSTOM, SHOW_SUCCESS }

    public static void setLogLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void log(Enum<?> event, Object... args) {
        if (level != LogLevel.NONE) Log.i(TAG, event + " " + Arrays.toString(args));
    }

    public static void d(String message) {
        if (level == LogLevel.DEBUG) Log.d(TAG, message);
    }

    public static void w(String message, Throwable t) {
        if (level != LogLevel.NONE) Log.w(TAG, message, t);
    }
}
