/*
 * Syncs a push token to the server once a user exists, logging in automatically when none is
 * stored; failures are logged, not thrown.
 */
package push

import android.content.Context
import app.config.AppPrefs
import app.util.AppUtils
import timber.log.Timber

class SaveTokenContinuation(
    private val context: Context,
    private val token: String
) {

    suspend operator fun invoke() {
        try {
            val user = AppPrefs.user
                ?: AppUtils.autoLoginServer(context)
            if (user != null) {
                AppUtils.syncToken(context, token)
            }
        } catch (th: Throwable) {
            Timber.e(th, "failed to sync token")
        }
        // Placed after the try block so the flag resets on success, skip or failure.
        AppUtils.isTokenSyncing = false
    }
}
