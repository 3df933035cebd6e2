/*
 * Activity base that shows either a given HTML string or a web page in a WebView. The title,
 * content and JavaScript switch are read from intent extras. The page URL gets a theme query
 * parameter that matches the current theme. Requests to the app's own domain carry an extra header
 * holding the WebView's user agent. With no active network, the WebView is hidden and an error
 * message is shown instead.
 */
package motivation.daily.quotes.ui.base

import android.content.Context
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ui.web.listeners.AppWebViewClient
import app.ui.web.listeners.CloseClickListener
import app.ui.web.listeners.DownloadStartListener
import motivation.daily.quotes.R

abstract class BaseWebActivity : BaseActivity() {

    private lateinit var mSiteUrl: String
    private lateinit var mData: String
    private var jsEnabled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_web)

        // Without a URL extra, the string resource link is used. mData stays empty unless HTML is
        // passed, and empty data means the URL is loaded instead.
        mSiteUrl = intent.getStringExtra("extra.url") ?: getString(R.string.web_link)
        mData = intent.getStringExtra("extra.data") ?: ""
        jsEnabled = intent.getBooleanExtra("extra.js", false)

        // The current theme's name attribute decides which theme the page is asked for
        val array = obtainStyledAttributes(null, intArrayOf(R.attr.themeName))
        // The typed array is recycled even if reading the attribute throws.
        val isDarkTheme = try {
            array.getString(0) == "dark"
        } finally {
            array.recycle()
        }
        val theme = "theme=${if (isDarkTheme) "dark" else "light"}"
        // The parameter goes first in an existing query, so "/p?a=1" becomes "/p?theme=dark&a=1".
        // A URL without "?", or with "?" only at index 0, gets "?theme=dark" appended instead.
        mSiteUrl =
            if (mSiteUrl.indexOf("?") > 0) mSiteUrl.replace("?", "?$theme&") else "$mSiteUrl?$theme"

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        intent.getStringExtra("extra.title")?.let { toolbar.title = it }
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar.setNavigationOnClickListener(CloseClickListener(this))

        val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A missing service and a missing or disconnected network both count as offline.
        val isConnected = manager?.activeNetworkInfo?.isConnected == true

        if (isConnected) {
            findViewById<WebView>(R.id.web_view).apply {
                settings.apply {
                    setSupportZoom(false)
                    setBuiltInZoomControls(false)
                    setLoadWithOverviewMode(true)
                    setLoadsImagesAutomatically(true)
                    setUseWideViewPort(true)
                    setJavaScriptCanOpenWindowsAutomatically(false)
                    javaScriptEnabled = jsEnabled
                    layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
                    useWideViewPort = true
                }
                setBackgroundColor(Color.TRANSPARENT)
                scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
                setPadding(0, 0, 0, 0)
                setDownloadListener(DownloadStartListener(this@BaseWebActivity))
                webViewClient = AppWebViewClient(this@BaseWebActivity)

                // HTML data is loaded as UTF-8 text, and the URL with its theme parameter is then
                // unused.
                if (mData.isNotEmpty())
                    loadData(mData, "text/html", "UTF-8")
                else {
                    val header = HashMap<String, String>()
                    if (!TextUtils.isEmpty(mSiteUrl)) {
                        val uri = Uri.parse(mSiteUrl)
                        val host = uri.host
                        // Only hosts accepted by isAppHost get the header. Other sites are
                        // requested with an empty header map.
                        if (!TextUtils.isEmpty(host) && isAppHost(host!!)) {
                            header["X-Quotes-UA"] = settings.userAgentString
                        }
                    }
                    loadUrl(mSiteUrl, header)
                }
            }
        } else {
            findViewById<WebView>(R.id.web_view).visibility = View.GONE
            // setLoading hides the progress bar so the offline message is not covered by a
            // spinner.
            setLoading(this, false)

            findViewById<TextView>(R.id.empty_message).apply {
                text = getString(R.string.error_no_network)
                visibility = View.VISIBLE
            }
        }
    }


    /**
     * Matches the domain itself or any subdomain, ignoring case. A host that ends in the domain
     * text without a dot before it does not match.
     */
    private fun isAppHost(host: String): Boolean {
        val domain = "quotes-app.example"
        return host.equals(domain, ignoreCase = true) ||
            host.endsWith(".$domain", ignoreCase = true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home action closes the activity with RESULT_CANCELED and no result
                // data.
                setResult(RESULT_CANCELED, null)
                super.onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    companion object {
        @JvmStatic
        fun setLoading(activity: BaseWebActivity, isShowing: Boolean) {
            activity.findViewById<ProgressBar>(R.id.loading).visibility =
                if (isShowing) View.VISIBLE else View.GONE
        }
    }
}
