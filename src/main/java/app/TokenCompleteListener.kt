/*
 * Handles the result of a Firebase instance token request. A failure is logged with its exception,
 * a successful non-null token is passed to AppUtils.syncPushToken, and a null token is skipped.
 */
package app

import app.util.AppUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.InstanceIdResult
import motivation.daily.quotes.QuotesApp
import timber.log.Timber

class TokenCompleteListener(private val app: QuotesApp) : OnCompleteListener<InstanceIdResult> {
    override fun onComplete(task: Task<InstanceIdResult>) {
        if (!task.isSuccessful) {
            val e = task.exception
            Timber.e(e, "Failed to get firebase token.")
        } else {
            task.result?.token?.let {
                AppUtils.syncPushToken(app, it)
            }
        }
    }
}
