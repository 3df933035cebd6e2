/*
 * Worker that cancels all work tagged push_worker_period and always returns success.
 */
package motivation.daily.quotes.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.config.AppPrefs

class QuoteNotificationStopPeriodWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val settingLog = "QuoteNotificationStopPeriodWorker setting:${AppPrefs.reminderSetting}"
        WorkManager.getInstance(applicationContext)
            .cancelAllWorkByTag("push_worker_period")
        return Result.success()
    }
}
