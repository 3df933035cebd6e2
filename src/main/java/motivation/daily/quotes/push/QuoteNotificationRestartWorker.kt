/*
 * Worker that reapplies the saved reminder setting through ReminderScheduler and always returns
 * success, so WorkManager never retries it.
 */
package motivation.daily.quotes.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.config.AppPrefs
import push.ReminderScheduler

class QuoteNotificationRestartWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val settingLog = "QuoteNotificationRestartWorker setting:${AppPrefs.reminderSetting}"
        ReminderScheduler.applyReminderSetting(applicationContext)
        return Result.success()
    }
}
