/*
 * Applies each non-null theme to the pager screen and may show an interstitial ad when the theme
 * changes. The first theme is only stored. Later themes try an ad for a non-premium user when the
 * theme has isRequireAd. Showing it needs a loaded interstitial, an enabled remote config, no
 * active free period and a ready ad. Each attempt is timed and logged as shown or not shown.
 */
package app.quote.observer

import android.widget.ImageView
import androidx.lifecycle.Observer
import app.config.AppPrefs
import app.config.RemoteConfigs
import com.mopub.mobileads.MoPubInterstitial
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import tracing.logMethodExecutionTime

class ViewPagerThemeObserver(private val quoteFragment: QuoteViewPagerFragment) :
    Observer<QuoteThemeEntities> {
    override fun onChanged(theme: QuoteThemeEntities?) {
        theme?.let {
            // A null themeEntities marks the first delivery, which never shows an ad.
            if (quoteFragment.themeEntities == null) {
                quoteFragment.themeEntities = it
            } else {
                quoteFragment.themeEntities = it
                if (!AppPrefs.getBoolean2("premium_user", false) && it.isRequireAd) {
                    val adViewModel = quoteFragment.interstitialAdViewModel
                    val currentTimeMillis = System.currentTimeMillis()
                    val interstitial: MoPubInterstitial? = adViewModel.interstitial
                    if (interstitial != null) {
                        val config = RemoteConfigs.getIAdConfig()
                        if (config != null && config.enable &&
                            !AppPrefs.getBoolean2("premium_user", false) &&
                            !adViewModel.isWithinFreePeriod() && interstitial.isReady
                        ) {
                            interstitial.show()
                            // The elapsed time covers the checks and the show() call, and the last
                            // argument records whether the ad was shown.
                            logMethodExecutionTime(
                                "InterstitialAdViewModel", "showAds",
                                System.currentTimeMillis() - currentTimeMillis, true
                            )
                        } else {
                            logMethodExecutionTime(
                                "InterstitialAdViewModel", "showAds",
                                System.currentTimeMillis() - currentTimeMillis, false
                            )
                        }
                    } else {
                        logMethodExecutionTime(
                            "InterstitialAdViewModel", "showAds",
                            System.currentTimeMillis() - currentTimeMillis, false
                        )
                    }
                }
            }
            // A random theme leaves the bg image as it is; theme colors are applied in both cases.
            if (!it.isRandomTheme) {
                quoteFragment.requireView().findViewById<ImageView>(R.id.bg)
                    .setImageDrawable(it.bgDrawable)
            }
            quoteFragment.applyThemeColors(it)
        }
    }
}
