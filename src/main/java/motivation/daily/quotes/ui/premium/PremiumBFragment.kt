/*
 * Shows one paywall variant: when the view is created it logs an impression, sets the typefaces,
 * routes clicks through this fragment and subscribes three observers to the activity-scoped
 * BillingViewModel. Each observer is given the fragment itself, so it can reach internal members
 * such as fromSource and formatPeriod. onClick starts a purchase only when the button's tag holds
 * an AugmentedSkuDetailsEntity. Close pops the navigation back stack, and the two legal links open
 * H5Activity with a URL, a title and a screen name. Every analytics event carries analyticsParams,
 * which names the A/B group at the moment of logging.
 */
package motivation.daily.quotes.ui.premium

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import kotlinx.android.synthetic.main.fragment_premium_b.*

import app.Analytics
import motivation.daily.quotes.R
import billing.store.AugmentedSkuDetailsEntity
import app.config.AppPrefs
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.H5Activity
import motivation.daily.quotes.ui.intro.BaseIntroBFragment
import app.premium.observers.PremiumBPremiumObserver
import app.premium.observers.PremiumBPurchaseObserver
import app.premium.observers.PremiumBSkusObserver

import org.threeten.bp.Period

import app.util.AppUtils

class PremiumBFragment : BaseIntroBFragment(), View.OnClickListener {

    /**
     * Scoped to the activity, so SKU and purchase state are shared with the activity's other
     * fragments that use BillingViewModel.
     */
    val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }
    /**
     * Becomes part of analytics event names; it stays null when there are no arguments, and then
     * the close and click events are logged as "iap_close_null" and "iap_clk_null".
     */
    internal var fromSource: String? = null
    override fun getLayoutId() = R.layout.fragment_premium_b

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Impressions are logged only when arguments exist; a missing "key_from" falls back to
        // "iam", giving the event "iap_imp_iam".
        arguments?.let {
            fromSource = it.getString("key_from") ?: "iam"
            Analytics.logEvent("iap_imp_$fromSource", analyticsParams = analyticsParams)
            Analytics.logEvent("iap_imp", fromSource, analyticsParams = analyticsParams)
        }

        // OR-ing keeps the existing paint flags and only adds the underline.
        settings_privacy_policy.paintFlags = settings_privacy_policy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        settings_tos.paintFlags = settings_tos.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val ctx = requireContext()
        // Three asset weights are used: light for body text and links, medium for the button
        // label, extra-bold for the headline.
        val lightTypeface = AppUtils.loadTypeface(ctx, "theme/ttf/MuktaMahee-Light.ttf")
        listOf(
            tv_insight_step_1,
            tv_insight_step_2,
            tv_insight_step_3,
            tv_insight_step_4,
            tv_insight_step_5,
            tv_insight_step_6,
            tv_insight_title,
            settings_privacy_policy,
            settings_tos
        ).forEach { tv ->
            tv.typeface = lightTypeface
        }

        val mediumTypeface = AppUtils.loadTypeface(ctx, "theme/ttf/MuktaMahee-Medium.ttf")
        listOf(
            btn_text
        ).forEach { tv ->
            tv.typeface = mediumTypeface
        }

        val extratypeface = AppUtils.loadTypeface(ctx, "theme/ttf/MuktaMahee-ExtraBold.ttf")
        listOf(
            tv_insight_uprade_b
        ).forEach { tv ->
            tv.typeface = extratypeface
        }

        // All four clickable views share this listener, and onClick tells them apart by view id.
        listOf(
            btn,
            btn_close_premium_b,
            settings_privacy_policy,
            settings_tos
        ).forEach { view ->
            view.setOnClickListener(this)
        }

        listOf(
            btn_close_premium_b,
            tv_insight_uprade_b,
            tv_insight_step_1,
            tv_insight_step_2,
            tv_insight_step_3,
            tv_insight_step_4,
            tv_insight_step_5,
            tv_insight_step_6,
            btn,
            tv_insight_title,
            layout_states_b
        ).forEach { view ->
            view.alpha = 1.0f
        }

        btn_text.text = getString(R.string.cta_try_free)
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and no
        // longer touch its synthetic view references.
        billingViewModel.skuDetailsListLiveData.observe(viewLifecycleOwner, PremiumBSkusObserver(this))
        billingViewModel.purchaseStatusLiveData.observe(viewLifecycleOwner, PremiumBPurchaseObserver(this))
        billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, PremiumBPremiumObserver(this))
    }

    /**
     * Maps an ISO-8601 period to a unit label, with years taking precedence over months: "P1Y6M"
     * gives year, "P3M" gives month, and "P1W" or "P7D" gives week. Null or malformed input makes
     * Period.parse throw; the error is logged and an empty string is returned.
     */
    internal fun formatPeriod(characteristicPeriod: String?): String {
        return try {
            val p = Period.parse(characteristicPeriod)

            when {
                p.years > 0 -> getString(R.string.premium_unit_year)
                p.months > 0 -> getString(R.string.premium_unit_month)
                else -> getString(R.string.premium_unit_week)
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Failed to parse period: $characteristicPeriod")
            ""
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            R.id.settings_tos -> {
                Analytics.logEvent("clk_settings_tos")
                // Inside with, getString and `this` refer to the context, which is needed to build
                // the Intent.
                with(requireContext()) {
                    val link = getString(R.string.tos_url_en)
                    val title = getString(R.string.settings_title_terms)
                    val intent = Intent(this, H5Activity::class.java)
                        .putExtra("extra.url", link)
                        .putExtra("extra.title", title)
                        .putExtra("extra.screen", "tos")

                    AppUtils.startActivitySafely(this, intent)
                }
            }
            R.id.settings_privacy_policy -> {
                Analytics.logEvent("clk_settings_privacy")
                with(requireContext()) {
                    val link = getString(R.string.privacy_url_en)
                    val title = getString(R.string.settings_title_privacy)
                    val intent = Intent(this, H5Activity::class.java)
                        .putExtra("extra.url", link)
                        .putExtra("extra.title", title)
                        .putExtra("extra.screen", "policy")

                    AppUtils.startActivitySafely(this, intent)
                }
            }
            R.id.btn_close_premium_b -> {
                Analytics.logEvent("iap_close_$fromSource", analyticsParams = analyticsParams)
                Analytics.logEvent("iap_close", fromSource, analyticsParams = analyticsParams)
                findNavController().popBackStack()
            }
            R.id.btn -> {
                // Returns before any purchase or logging when the tag is null or not an
                // AugmentedSkuDetailsEntity.
                val sku = btn.tag as? AugmentedSkuDetailsEntity ?: return
                // The SKU is selected before the purchase flow is launched with the hosting
                // activity.
                billingViewModel.selectSku(sku)
                billingViewModel.makePurchase(requireActivity(), sku)
                Analytics.logEvent("iap_clk_$fromSource", sku.sku, analyticsParams = analyticsParams)
                Analytics.logEvent("iap_clk", sku.sku, fromSource, analyticsParams = analyticsParams)
            }
        }
    }

    /**
     * Recomputed on every access, so each event reports the current AppPrefs group: "a" for test
     * A, otherwise "b".
     */
    val analyticsParams: Map<String, String>
        get() = mapOf("iap_ab_group" to if (AppPrefs.isDeviceTestA()) "a" else "b")
}
