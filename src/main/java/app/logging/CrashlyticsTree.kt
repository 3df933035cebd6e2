/*
 * Sends warning-and-above Timber logs to Crashlytics as custom keys, plus a recorded non-fatal
 * exception.
 */
package app.logging

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

// 경고 이상의 로그를 Crashlytics에 보내는 트리
class CrashlyticsTree : Timber.Tree() {
    override fun log(
        priority: Int,
        tag: String?,
        message: String,
        t: Throwable?
    ) {
        // Verbose, debug and info calls return here; warn and above continue.
        if (priority == Log.VERBOSE
            || priority == Log.DEBUG
            || priority == Log.INFO
        ) return
        val crashlytics = FirebaseCrashlytics.getInstance()
        // If any key fails to set, the call records nothing.
        try {
            crashlytics
                .setCustomKey("priority", priority.toString())
            crashlytics
                .setCustomKey("tag", tag ?: "")
            crashlytics
                .setCustomKey("message", message)
        } catch (ignored: Throwable) {
            return
        }
        // Without a throwable, the message is wrapped in an Exception so that a report is still
        // recorded.
        if (t == null) {
            crashlytics.recordException(Exception(message))
        } else {
            crashlytics.recordException(t)
        }
    }
}
