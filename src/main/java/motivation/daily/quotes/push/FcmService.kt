/*
 * Firebase messaging service that turns incoming pushes into analytics events. A push carrying a
 * uri also becomes a notification that opens MainActivity. onMessageReceived first reads the
 * notification payload as fallback title and body, then branches on the data map: silent, uri,
 * adjust_purpose or unknown. In every branch, a non-empty serverParams value is reported as a
 * DeviceReceive event on a background coroutine. onNewToken forwards each refreshed token to
 * AppUtils.syncPushToken.
 */
package motivation.daily.quotes.push

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.core.app.NotificationCompat
import app.Analytics
import app.config.AppPrefs
import push.NotificationChannels
import push.SendPushEventContinuation
import app.util.DeviceId
import app.util.isAppActive
import app.util.AppUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.main.MainActivity

class FcmService : FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        var body: String? = null
        var title: String? = null
        var link: Uri? = null
        val notification = remoteMessage.notification
        if (notification != null) {
            body = notification.body
            title = notification.title
            link = notification.link
        }

        val payload = remoteMessage.data
        // A silent push only logs whether the app was in the foreground and shows no notification.
        if (payload.containsKey("silent")) {
            val segment = if (isAppActive) "active" else "inactive"
            Analytics.logEvent("silent_push", segment)
        } else {
            if (payload.containsKey("uri")) {
                Analytics.logPushReceived(payload.get("cmd") ?: "unknown", payload.get("quote_id") ?: "unknown")
                Analytics.logEvent("push_receive_distinct", payload.get("cmd") ?: "unknown", payload.get("quote_id") ?: "unknown")

                val type = AppPrefs.getString2("push_type", "all")
                // The comparison is case-sensitive, so only the exact value off suppresses the
                // notification. The analytics above are logged either way.
                if (!type.equals("off", ignoreCase = false)) {
                    val uriString = payload["uri"] ?: throw IllegalArgumentException("Required value was null.")
                    // Values in the data map take precedence over the notification payload values
                    // read earlier.
                    val title = payload["title"] ?: title
                    val body = payload["body"] ?: body

                    val cmd = payload["cmd"]
                    // toInt throws NumberFormatException on a non-numeric badge, which ends the
                    // handler before the notification and the serverParams report.
                    val badge = payload["badge"]?.toInt()

                    val quoteId = payload["quote_id"]
                    val serverParams = payload["serverParams"]

                    val channels = NotificationChannels(this)
                    channels.createChannels()

                    var uri = Uri.parse(uriString)
                    if (uri.authority.isNullOrEmpty()) {
                        uri = Uri.Builder()
                            .scheme("https")
                            .authority("motivation.easylife.studio")
                            .path(uri.path)
                            .build()
                    }

                    // CLEAR_TOP with SINGLE_TOP lets a running MainActivity take the new data
                    // instead of stacking another copy. NEW_TASK is required to start an activity
                    // from a service context.
                    val intent = Intent(channels.context, MainActivity::class.java)
                        .setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        .setData(uri)
                        .putExtra("serverParams", if (serverParams == null) "" else serverParams)
                        .putExtra("from", "push")
                        .putExtra("quote_id", quoteId)
                        .putExtra("uri", uri.toString())

                    // The request code is the current milliseconds modulo 10000, so a time ending
                    // in 123456 gives 3456 and pushes usually get separate PendingIntents. Two
                    // pushes with equal codes share one, and FLAG_UPDATE_CURRENT gives it the
                    // newer extras.
                    val pendingIntent = PendingIntent.getActivity(channels.context,
                        (System.currentTimeMillis() % 10000).toInt(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT)

                    val bitmap = BitmapFactory.decodeResource(channels.context.resources, R.drawable.app_icon)

                    // The sound preference picks the alerting channel or the muted one.
                    var builder =
                        NotificationCompat.Builder(channels.context, if (AppPrefs.reminderSetting.sound) channels.alertsChannelId else channels.muteChannelId)
                            .setOnlyAlertOnce(true)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setSmallIcon(R.drawable.notification_on)
                            .setLargeIcon(bitmap)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setDefaults(channels.getChannelImportance())
                            .setStyle(NotificationCompat.BigTextStyle().bigText(body))

                    var builtNotification = builder.build()
                    // The title is read back from the built notification, so the id follows what
                    // is displayed. A missing title becomes an empty string.
                    val titleText = builtNotification.extras[Notification.EXTRA_TITLE] as? String ?: ""
                    // Notification id: sdbm hash of the hashed title, kept non-negative
                    var notificationId = 0
                    for (c in DeviceId.md5(titleText).toCharArray()) {
                        // Each step computes c + id*64 + id*65536 - id in wrapping Int arithmetic.
                        // Starting from 0, char '7' (55) gives 55, then char '1' (49) gives 49 +
                        // 3520 + 3604480 - 55 = 3607994.
                        notificationId = c.toInt() + (notificationId shl 6) + (notificationId shl 16) - notificationId
                    }
                    // Equal titles yield equal ids, so a repeat push with the same title replaces
                    // the shown notification instead of adding one.
                    channels.notificationManager.notify(notificationId and 0x7fffffff, builtNotification)
                    Timber.i("Show push notification")
                }

            } else {
                // Pushes without a uri are only counted: adjust_purpose pushes under their own
                // event, all others as unknown.
                if (payload.containsKey("adjust_purpose")) {
                    Analytics.logEvent("adjust_push")
                } else {
                    Analytics.logPushReceived("unknown", "")
                    Timber.i("Unknown push type.")
                }
            }
        }

        // serverParams is read again from the data map, so every branch, including silent and
        // unknown, reports receipt when the server sent parameters.
        val serverParams = payload["serverParams"]
        if (!serverParams.isNullOrEmpty()) {
            // GlobalScope ties this report to no lifecycle, and it runs on the IO dispatcher apart
            // from the callback.
            GlobalScope.launch(Dispatchers.IO) {
                SendPushEventContinuation(this@FcmService, "DeviceReceive", serverParams)()
            }
        }
    }

    override fun onNewToken(token: String) {
        AppUtils.syncPushToken(application as QuotesApp, token)
    }
}
