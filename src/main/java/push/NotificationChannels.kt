/*
 * Builds the two notification channels that reminders post to, and derives an importance value
 * from the saved reminder sound setting. The constructor caches the notification service and both
 * channel ids read from string resources, so createChannels only has to register them. Both
 * channels share one name, description, hidden lock-screen visibility and red light, and differ
 * only in id and importance.
 */
package push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import app.config.AppPrefs
import motivation.daily.quotes.R

open class NotificationChannels {
    val notificationManager: NotificationManager
    val alertsChannelId: String
    val muteChannelId: String
    val context: Context

    constructor(context: Context) {
        this.context = context
        this.notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        alertsChannelId = context.getString(R.string.push_alerts_channel_id)
        muteChannelId = context.getString(R.string.push_mute_alerts_channel_id)
    }

    /**
     * Does nothing below Android O; registering an id that already exists keeps the importance the
     * channel was first created with.
     */
    fun createChannels() {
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
    }

    /**
     * With sound off this gives IMPORTANCE_HIGH on Android O and above and 8 below it; with sound
     * on it gives -1 on every version.
     */
    fun getChannelImportance(): Int {
        return with(AppPrefs.reminderSetting) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !sound -> NotificationManager.IMPORTANCE_HIGH
                !sound -> 8
                else -> -1
            }
        }
    }
}
