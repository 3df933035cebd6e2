/*
 * Hands web view downloads to another app by opening the URL with ACTION_VIEW. The user agent,
 * content disposition, MIME type and length are not used to build the intent.
 */
package app.ui.web.listeners

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener
import motivation.daily.quotes.ui.base.BaseWebActivity

class DownloadStartListener(private val activity: BaseWebActivity): DownloadListener {

    override fun onDownloadStart(url: String, userAgent: String,
                                 contentDisposition: String, mimetype: String,
                                 contentLength: Long) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        try {
            // When no app can view the URL, the failure is only logged as a warning naming the
            // MIME type, and the download does not happen.
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            timber.log.Timber.w("Couldn't find activity to view mimetype: $mimetype")
        }
    }
}
