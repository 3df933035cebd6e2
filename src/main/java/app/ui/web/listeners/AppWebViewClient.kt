/*
 * Web view client for the in-app browser. It ends the loading state when a page finishes and
 * decides, link by link, whether another app opens it. Both overrides route links through
 * handleUrl. handleUrl returns true when an external activity took the link. It returns false,
 * after turning the loading state on, to let the web view load the link itself.
 */
package app.ui.web.listeners

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseWebActivity

class AppWebViewClient(private val activity: BaseWebActivity): WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        BaseWebActivity.setLoading(activity, false)
    }

    override fun shouldOverrideUrlLoading(view: WebView?,
                                          request: WebResourceRequest?): Boolean {
        // A null request becomes the text "null" and is handled like any other URL.
        val url = request?.url.toString()
        return handleUrl(url)
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView,
                                          url: String): Boolean {
        // Below API 24 only this overload is called, so it sends the URL through handleUrl. From
        // API 24 the request overload does, and this one lets the web view load.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            handleUrl(url)
        } else {
            false
        }
    }

    private fun handleUrl(url: String): Boolean {
        if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
            try {
                val packageName = url.substring(46)
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$packageName"))
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
            }
        } else {
            // mailto links and URLs containing ".apk" skip the list check and always try an
            // external intent.
            if (!url.startsWith("mailto:") && !url.contains(".apk")) {
                // The list comes from a comma-separated string resource split without trimming, so
                // spaces around entries become part of the prefixes.
                val appBlackList = activity.getString(R.string.app_black_list)
                val listBlackUrl: List<String> = appBlackList.split(",")
                // Matching URLs stay in the web view
                if (listBlackUrl.any { s -> url.startsWith(s) }) {
                    BaseWebActivity.setLoading(activity, true)
                    return false
                }
            }
            try {
                // Any other URL goes to whichever app handles ACTION_VIEW. If starting it throws,
                // control reaches the fallback below.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
            }
        }
        // Fallback for failed intents: the web view loads the URL and the loading state turns on.
        BaseWebActivity.setLoading(activity, true)
        return false
    }


}
