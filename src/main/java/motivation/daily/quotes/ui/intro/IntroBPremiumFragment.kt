/*
 * Shows the tutorial's premium offer and turns taps into billing calls. Three observers are
 * registered on the activity-scoped BillingViewModel's LiveData. The buy button purchases the SKU
 * kept in its view tag, and Close skips the offer. Both paths that leave the page, Close and
 * navigateToNext, record provisioning in AppPrefs before the generating dialog opens.
 */
package motivation.daily.quotes.ui.intro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.Analytics
import app.config.AppPrefs
import app.intro.listeners.PremiumStatusObserver
import app.intro.listeners.PurchaseResultObserver
import app.intro.listeners.SkuDetailsObserver
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import billing.store.AugmentedSkuDetailsEntity
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.BillingViewModel
import org.threeten.bp.Period

/**
 * Tutorial B page 4: one plan (the selected SKU, else the first configured one) on the button;
 * the button buys it, Close or premium ends the tutorial as the A tutorial's offer does.
 */
class IntroBPremiumFragment : BaseIntroBFragment(), View.OnClickListener {
    /**
     * Activity-scoped, so the selected SKU and purchase state live in one model shared with other
     * fragments of the same activity.
     */
    val viewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }
    /**
     * Set once when the fragment object is built; it is not reset when the view is recreated.
     */
    val startTime = System.currentTimeMillis()

    override fun getLayoutId() = R.layout.fragment_intro_b_premium

    /**
     * Requires this page to sit inside IntroBFragment; any other parent makes the cast throw
     * ClassCastException.
     */
    fun getAbTestParams() = (parentFragment as IntroBFragment).abTestParams

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(R.id.btn, R.id.close).forEach { view.findViewById<View>(it).setOnClickListener(this) }
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // added again for a new view.
        viewModel.skuDetailsListLiveData.observe(viewLifecycleOwner, SkuDetailsObserver(this))
        viewModel.purchaseStatusLiveData.observe(viewLifecycleOwner, PurchaseResultObserver(this))
        viewModel.skuDetailsLiveData.observe(viewLifecycleOwner, PremiumStatusObserver(this))
    }

    override fun onClick(v: View) {
        // A missing tag, or one of another type, gives null, and the purchase branch is skipped
        // even for the buy button.
        val sku = v.tag as? AugmentedSkuDetailsEntity
        if (v.id == R.id.btn && sku != null) {
            viewModel.selectSku(sku)
            viewModel.makePurchase(requireActivity(), sku)
            // Each purchase tap logs two events: the tutorial-specific one, and the generic
            // iap_clk with tutorial_iap as an extra argument. Both carry the parent's A/B params.
            Analytics.logEvent("tutorial_iap_clk", sku.sku, analyticsParams = getAbTestParams())
            Analytics.logEvent("iap_clk", sku.sku, "tutorial_iap", analyticsParams = getAbTestParams())
        } else if (v.id == R.id.close) {
            Analytics.logEvent("tutorial_iap_close", analyticsParams = getAbTestParams())
            navigateToNext()
        }
    }

    /** The unit of an ISO-8601 period: year, month, else week; empty when it does not parse. */
    fun formatPeriod(period: String?): String = try {
        // Period.parse throws on null or malformed text, and the catch turns that into "". For
        // example, P1Y gives the year unit, P3M the month unit, and P7D or P1W the week unit,
        // because only days remain.
        val p = Period.parse(period)
        getString(if (p.years > 0) R.string.premium_unit_year else if (p.months > 0) R.string.premium_unit_month else R.string.premium_unit_week)
    } catch (e: Exception) {
        ""
    }

    fun navigateToNext() {
        // Provisioning is recorded first, then the generating dialog is requested.
        AppPrefs.markProvisioned()
        navigateSafe(R.id.dlgGenerating)
    }
}
