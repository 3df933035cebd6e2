package app.feedback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.config.AppPrefs
import app.util.DeviceId
import app.ui.ext.getVersionName
import motivation.daily.quotes.R
import timber.log.Timber

/** A class used for creating an intent for sending email.
 *
 * @param appName The name of the app
 * @param context The context of the app
 * @param details The details of the email
 * */
class FeedbackEmailSender(
    private val appName: String,
    private val context: Context,
    private val details: String?,
) :
    (String?) -> Unit {
    /**
     * Invokes the request for email.
     *
     * @param sku The sku of the purchased product
     * */
    override fun invoke(sku: String?) {
        val isPremiumUser = AppPrefs.getBoolean2("premium_user", false)
        val appVersion = getVersionName(context)
        // Subject ends with a crown for premium users and the uppercased last character of the
        // sku; for example, "x_m" gives "M", and a null or empty sku adds nothing.
        val subject =
            "$appName - ${context.getString(R.string.purchase_subscription)} (A$appVersion ${if (isPremiumUser) "👑" else ""} ${sku?.lastOrNull()?.uppercaseChar() ?: ""})"

        var body = "${Build.PRODUCT}(${Build.VERSION.RELEASE}) - ${Build.BOARD}" +
                " - ${Build.MANUFACTURER}(${Build.DEVICE}) - ${Build.ID}(${Build.TYPE})" +
                " - ${Build.MODEL} - ${DeviceId.getDeviceId(context)}\r\n---\r\n\r\n"

        // The device header is always sent, while details are appended only when non-null and
        // non-empty.
        if (!details.isNullOrEmpty()) {
            body = body.plus(details)
        }

        // SENDTO with a bare "mailto:" URI restricts the chooser to apps that handle mailto.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:")
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(context.getString(R.string.email_address)))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, body)


        try {
            // NEW_TASK allows launching from a non-activity context, and any launch failure is
            // only logged, never rethrown.
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Timber.e(e, "Failed to send contact email")
        }
    }
}
