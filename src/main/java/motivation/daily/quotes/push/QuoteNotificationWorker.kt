/*
 * Worker that posts one stored quote as a local notification. doWork takes a quote from getQuote,
 * marks it read on a background coroutine, and shows a notification whose tap opens MainActivity
 * on that quote's https link. getQuote cycles through the quotes: unread ones come first, and once
 * all are read it resets the read times so later runs start over.
 */
package motivation.daily.quotes.push

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.Analytics
import app.config.AppPrefs
import push.ContextNotificationChannels
import app.quote.observer.QuoteRepository
import app.quote.observer.markQuoteRead
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.main.MainActivity

class QuoteNotificationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    /**
     * Returns the first quote with readTime <= 0. If every quote is read, it clears the read times
     * and returns the last quote, or null when there are no quotes.
     */
    suspend fun getQuote(): QuoteEntities? {
        // This single list serves both the unread search and the fallback below.
        val quotes = QuoteRepository.getQuotes(true).toList()
        var quote = quotes.firstOrNull { it.readTime <= 0L }
        if (quote != null) return quote
        // Every quote has been read: clear the read times
        LocalDb.getDatabase(AppUtils.getAppContext())
            .getQuoteDao()
            .clearReadTime()
        // The list still holds the read times loaded before the reset and only supplies the last
        // quote, or null when it is empty. doWork then marks that quote read, leaving the others
        // unread for later runs.
        return quotes.lastOrNull()
    }

    override suspend fun doWork(): Result {
        val quote = getQuote()
        if (quote != null) {
            // Marking runs on its own coroutine, so the notification is posted without waiting and
            // doWork may return before the mark is stored.
            GlobalScope.launch(Dispatchers.IO) {
                markQuoteRead(quote)
            }

            val channels = ContextNotificationChannels(applicationContext)
            channels.createChannels()

            val intent = Intent(channels.context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK
            var uri = Uri.Builder()
                .scheme("https")
                .authority("motivation.easylife.studio")
                .path("quote/${quote.id}")
                .build()
            intent.data = uri
            // This from value differs from FcmService's push value, so the two sources can be told
            // apart.
            intent.putExtra("from", "push_app_quote")
            intent.putExtra("quote_id", quote.id)
            intent.putExtra("quote_content", quote.text)
            intent.putExtra("uri", uri.toString())

            // The request code is always 0, and FLAG_CANCEL_CURRENT cancels any earlier
            // PendingIntent with that code. As a result, only the newest notification from this
            // worker keeps a working tap action.
            val pendingIntent = PendingIntent.getActivity(
                channels.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT
            )

            val builder =
                NotificationCompat.Builder(
                    channels.context,
                    if (AppPrefs.reminderSetting.sound) channels.alertsChannelId else channels.muteChannelId
                )
                    .setContentText(quote.text)
                    .setSmallIcon(R.drawable.notification_on)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDefaults(channels.getChannelImportance())
                    .setStyle(NotificationCompat.BigTextStyle().bigText(quote.text))

            val notification = builder.build()
            // The id comes from the quote id's hash, so showing the same quote again replaces its
            // notification rather than adding a second.
            channels.notificationManager.notify(quote.id.hashCode(), notification)
            Analytics.logEvent("push_receive_app", quote.id)
        }

        // Success is returned even when no quote exists, so WorkManager does not retry.
        return Result.success()
    }
}
