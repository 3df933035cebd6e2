/*
 * Reacts to each premium status update in two passes, and treats a null status as not entitled.
 * The first pass hides the premium and discount buttons and cancels the countdown for entitled
 * users. For other users it uses remote-config day intervals and stored timestamps to decide
 * whether to raise the trial and premium flags. The second pass keeps the premium_user preference
 * in step with the status and refreshes the pager items for entitled users. For other users it
 * resets a random theme and may set the loading flag from the iap_pop_interval schedule.
 */
package app.quote.observer

import android.view.View
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import billing.store.PremiumStatus
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.util.MoshiHolder
import app.ui.ext.navigateSafe
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import java.util.concurrent.TimeUnit

class PremiumStateObserver(private val quoteFragment: QuoteViewPagerFragment) :
    Observer<PremiumStatus> {
    override fun onChanged(t: PremiumStatus?) {
        if (t != null && t.entitled) {
            quoteFragment.requireView().findViewById<MaterialCardView>(R.id.premium_btn).let {
                it.visibility = View.INVISIBLE
            }
            quoteFragment.requireView().findViewById<MaterialCardView>(R.id.discount_btn).let {
                it.visibility = View.INVISIBLE
            }
            quoteFragment.countDownTimer?.cancel()
            quoteFragment.countDownTimer = null
        } else {
            val premiumViewModel = quoteFragment.premiumViewModel
            AppPrefs.let {
                // The first run stores the current time, which lastDiscountPageTime then returns
                // as the base for elapsed days.
                if (it.lastDiscountPageTime == 0L) {
                    it.setLong("last_discount_page_time", System.currentTimeMillis())
                }
            }
            val remoteValue = RemoteConfigs.remoteConfig.getString("slide_promo_show_interval")
            // The value is parsed as a JSON integer list such as [0,3,7]; invalid JSON is logged
            // and yields null, which skips the discount logic.
            val intervals = try {
                MoshiHolder.moshi
                    .adapter<List<Int>>(
                        com.squareup.moshi.Types.newParameterizedType(
                            List::class.java,
                            Int::class.javaObjectType
                        )
                    )
                    .fromJson(remoteValue)
            } catch (ex: Exception) {
                timber.log.Timber.e(ex, "Failed to parse discount config.")
                null
            }
            intervals?.let {
                AppPrefs.let {
                    val count =
                        it.getInt2("show_discount_page_count", 1)
                    val last = it.lastDiscountPageTime
                    // Days elapsed since the discount page was first recorded.
                    val percentage =
                        (System.currentTimeMillis() - last).toFloat() / TimeUnit.DAYS.toMillis(
                            1
                        )
                    // Within the first day both flags are raised. After that, with count 1 and
                    // [0,3,7], the trial flag is cleared and the premium flag raised once 3 days
                    // have passed. Only indices from 1 to size-1 are read here, so intervals[0] is
                    // never used.
                    if (percentage.toDouble() in 0.0..1.0) {
                        premiumViewModel.mutableTrialFlag.value = true
                        premiumViewModel.mutablePremiumFlag.value = true
                    } else if (count in 1 until intervals.size) {
                        if (percentage >= intervals[count]) {
                            premiumViewModel.mutableTrialFlag.value = false
                            premiumViewModel.mutablePremiumFlag.value = true
                        }
                    }
                }
            }
        }
        // The premium_user preference is written only when it differs from the status.
        if (t != null && t.entitled) {
            AppPrefs
                .also {
                    if (!it.getBoolean2("premium_user", false)) {
                        it.setBoolean("premium_user", true)
                    }
                }

            val adapter = quoteFragment.adapter
            val bak = ActiveItemSelector
            with(adapter.items) {
                // removeAll runs only on a non-empty item list; the adapter is then fully
                // refreshed.
                if (lastIndex >= 0) {
                    removeAll(bak)
                }
            }
            quoteFragment.adapter.notifyDataSetChanged()
        } else {
            AppPrefs
                .also {
                    if (it.getBoolean2("premium_user", false)) {
                        it.setBoolean("premium_user", false)
                    }
                }
            // For a user who is not entitled, a selected random theme is reset through
            // applyQuoteTheme(null).
            quoteFragment.quoteViewModel.selectedTheme.value?.let {
                if (it.isRandomTheme) {
                    quoteFragment.quoteViewModel.applyQuoteTheme(null)
                }
            }
            if ("play" == "love") {
                quoteFragment.findNavController().popBackStack(R.id.nav_graph_quote, true)
                quoteFragment.navigateSafe(R.id.nav_graph)
            }
            val premiumViewModel = quoteFragment.premiumViewModel
            val remoteValue = RemoteConfigs.remoteConfig.getString("iap_pop_interval")
            val intervals = try {
                MoshiHolder.moshi
                    .adapter<List<Int>>(
                        com.squareup.moshi.Types.newParameterizedType(
                            List::class.java,
                            Int::class.javaObjectType
                        )
                    )
                    .fromJson(remoteValue)
            } catch (ex: Exception) {
                timber.log.Timber.e(ex, "Failed to parse pop iap config.")
                null
            }
            AppPrefs.let {
                val count =
                    it.getInt2("show_pop_iap_count", 0)
                // The timestamp is seeded on the first run, so the first check sees 0 elapsed
                // days.
                var last = it.getLong2("last_pop_iap_time", 0)
                if (last == 0L) {
                    last = System.currentTimeMillis()
                    it.setLong("last_pop_iap_time", last)
                }
                if (intervals != null && count in 0 until intervals.size) {
                    // Elapsed time is integer-divided into whole days, so 2.9 days counts as 2.
                    // With count 0 and intervals [0,3], the loading flag is set on the first check
                    // because 0 >= 0.
                    if ((System.currentTimeMillis() - last) / TimeUnit.DAYS.toMillis(1) >= intervals[count]) {
                        premiumViewModel.mutableLoadingFlag.value = true
                    }
                }
            }
        }
    }
}
