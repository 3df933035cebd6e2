/*
 * Reports a push event to the server with device data, the stored token, the user id, a UTC
 * timestamp and the given server parameters. It then logs the HTTP response code to analytics
 * under the event type.
 */
package push

import android.content.Context
import app.Analytics
import app.config.AppPrefs
import app.util.AppUtils
import motivation.daily.quotes.QuotesApp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SendPushEventContinuation(
    private val context: Context,
    private val eventType: String,
    private val serverParams: String
) {

    suspend operator fun invoke() {
        val app = context.applicationContext as QuotesApp
        // A missing token or user yields empty strings rather than stopping the report.
        val token: String = AppPrefs.getString2("push_token", "") ?: ""
        val user = AppPrefs.user
        val uid: String = user?.userId ?: ""

        val deviceData = AppUtils.getDeviceData(context, token)

        // Formats the current instant in UTC with a literal Z suffix, using the US locale so the
        // digits stay ASCII.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val currentTimestamp: String = dateFormat.format(Date())

        val postParams = mapOf(
            "deviceData" to deviceData,
            "eventType" to eventType,
            "uid" to uid,
            "appEventTime" to currentTimestamp,
            "serverParams" to serverParams
        )
        val response = app.quotesApi().postPushEvent(postParams)
        val code = response.code
        Analytics.logEvent("saas_api", eventType, value = code.toLong())
    }

}
