/*
 * Reapplies the stored reminder setting by clearing all earlier scheduled work, registering the
 * loud and quiet notification channels, then scheduling quote notification workers. Periods of at
 * least fifteen minutes use one periodic WorkManager request plus a one-off request that stops it
 * after the run count. Shorter periods use a coroutine that enqueues one-off requests in a loop;
 * it is kept in reminderJob so the next call can cancel it. Unless the setting marks the reminder
 * as ended, a restart worker is queued for fifteen minutes later, and another is always queued for
 * the next day.
 */
package push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import app.config.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import motivation.daily.quotes.R
import motivation.daily.quotes.data.ReminderSetting
import motivation.daily.quotes.push.QuoteNotificationRestartWorker
import motivation.daily.quotes.push.QuoteNotificationStopPeriodWorker
import motivation.daily.quotes.push.QuoteNotificationWorker
import java.util.concurrent.TimeUnit

object ReminderScheduler {
    /**
     * Holds the loop from the last short-period schedule; null until such a schedule has been
     * started.
     */
    var reminderJob: Job? = null

    fun applyReminderSetting(context: Context) {
        // Cancelled first so an old loop stops enqueueing workers once the new schedule is in
        // place.
        reminderJob?.cancel()

        val workManager = WorkManager.getInstance(context)
        // Clears every unfinished WorkManager request of the app, not only the tags set below, so
        // requests from an earlier call do not pile up with the new ones.
        workManager.cancelAllWork()

        val setting = AppPrefs.reminderSetting

        // notification channels

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val alertsChannelId = context.getString(R.string.push_alerts_channel_id)

        val muteChannelId = context.getString(R.string.push_mute_alerts_channel_id)

        // Same two channels as NotificationChannels.createChannels: one high importance and one
        // low, both with the same name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                alertsChannelId,
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                setShowBadge(false)
                enableLights(true)
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                lightColor = Color.RED
                description = context.getString(R.string.channel_desc)
            }.let { notificationManager.createNotificationChannel(it) }

            NotificationChannel(
                muteChannelId,
                context.getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_LOW
            ).apply {
                setShowBadge(false)
                enableLights(true)
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                lightColor = Color.RED
                description = context.getString(R.string.channel_desc)
            }.let { notificationManager.createNotificationChannel(it) }
        }

        /// worker

        if (setting.isWorkerEndReminder) {
            // An ended reminder gets only the next-day restart; no workers for today and no
            // same-day restart are queued.
            scheduleTomorrowRestart(context, setting)
            return
        }

        val workerPeriodSecond: Long = setting.workerPeriodSecond
        val workerStartDelaySecond = setting.workerStartDelaySecond
        val reminderRepeatCount: Long = setting.workerRunCount.toLong()

        // WorkManager does not run periodic work more often than every fifteen minutes (900
        // seconds), so shorter periods take the coroutine branch instead.
        if (workerPeriodSecond >= TimeUnit.MINUTES.toSeconds(15)) {
            val periodicWorker =
                PeriodicWorkRequest.Builder(
                    QuoteNotificationWorker::class.java,
                    workerPeriodSecond, TimeUnit.SECONDS
                )
                    .setConstraints(Constraints.Builder().build())
                    .setInitialDelay(workerStartDelaySecond, TimeUnit.SECONDS)
                    .addTag("push_worker_period")
                    .build()
            workManager.enqueue(periodicWorker)

            // Fires after the start delay plus period times run count; for example, a 60 s delay,
            // a 1800 s period and 3 runs give 60 + 5400 = 5460 s.
            val stopRequest =
                OneTimeWorkRequest.Builder(QuoteNotificationStopPeriodWorker::class.java)
                    .setInitialDelay(
                        workerStartDelaySecond + workerPeriodSecond * reminderRepeatCount,
                        TimeUnit.SECONDS
                    ).addTag("push_worker_stop").build()
            workManager.enqueue(stopRequest)
        } else {
            // With a count of 3 the loop enqueues three workers; with 1, 0 or a negative count it
            // still enqueues exactly one.
            var remainingRuns = reminderRepeatCount
            reminderJob = GlobalScope.launch(Dispatchers.Default) {
                // The setting values are in seconds while delay takes milliseconds, so both are
                // multiplied by 1000.
                val startDelay = workerStartDelaySecond * 1000
                delay(startDelay)
                // runs at least once, then until the remaining count drops to zero
                do {
                    val worker =
                        OneTimeWorkRequest.Builder(QuoteNotificationWorker::class.java)
                            .setConstraints(Constraints.Builder().build())
                            .addTag("push_worker")
                            .build()
                    workManager.enqueue(worker)

                    val interval = workerPeriodSecond * 1000
                    delay(interval)
                } while (--remainingRuns > 0)
            }
        }

        // restart worker later today
        with(OneTimeWorkRequest.Builder(QuoteNotificationRestartWorker::class.java)) {
            // Queues a restart worker fifteen minutes out, in addition to the next-day restart
            // below.
            setInitialDelay(15, TimeUnit.MINUTES)
            addTag("push_worker_restart_today")
            workManager.enqueue(build())
        }

        scheduleTomorrowRestart(context, setting)
    }

    fun scheduleTomorrowRestart(
        context: Context,
        setting: ReminderSetting
    ) {
        // Minutes from now until the next-day restart, taken straight from the setting with no
        // clamping.
        val delayForNextDay: Long =
            setting.delayMinuteForTomorrow

        val tomorrowRequest: OneTimeWorkRequest =
            OneTimeWorkRequest.Builder(QuoteNotificationRestartWorker::class.java)
                .setInitialDelay(delayForNextDay, TimeUnit.MINUTES).addTag("push_worker_restart_tomorrow")
                .build()
        WorkManager.getInstance(context).enqueue(tomorrowRequest)
    }

}
