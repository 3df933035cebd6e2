/*
 * Shows the premium subscription page, logs its impression, and starts a purchase when the popular
 * SKU card is tapped, reading that SKU from the tag of the card's text view. It follows the same
 * pattern as the discount page but applies no fonts, and each resume stores the current time in
 * preferences. Billing updates come from the activity-scoped BillingViewModel through three
 * view-lifecycle observers.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.Analytics
import app.premium.observers.PremiumPurchaseObserver
import app.premium.observers.PremiumSkuObserver
import app.premium.observers.PremiumStatusObserver
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.iap.BillingViewModel
import billing.store.AugmentedSkuDetailsEntity
import motivation.daily.quotes.ui.base.BaseFragment
import app.util.SyncState

class SlidePremiumFragment : BaseFragment(), View.OnClickListener {

    /**
     * Used in the impression and click event names; set it before onViewCreated for the impression
     * events to carry the new value.
     */
    var sourceName = "slide"
    val billingViewModel: BillingViewModel by viewModels(
        ownerProducer = ::requireActivity,
        factoryProducer = { getViewModelFactory() }
    )

    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore taps that come within 400 ms of the last accepted one
        if (currentTimeMillis - SyncState.lastClickTime <= 400) {
            return
        }
        // Uses the same SyncState timestamp as the discount page, so one 400 ms window covers
        // both.
        SyncState.lastClickTime = currentTimeMillis
        when (v?.id) {
            R.id.popular_sku_card_view -> {
                // The SKU lives on the text view inside the card, not on the tapped card itself.
                val skuCard = requireView().findViewById<TextView>(R.id.popular_sku_text_view)
                (skuCard.tag as AugmentedSkuDetailsEntity).let { skuDetails ->
                    billingViewModel.selectSku(skuDetails)
                    billingViewModel.makePurchase(requireActivity(), skuDetails)
                    Analytics.logEvent("iap_clk_${sourceName}", skuDetails.sku)
                    Analytics.logEvent("iap_clk", skuDetails.sku, sourceName)
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the stored value is the last time this page came to the
        // foreground.
        AppPrefs.setLong("quote_add_premium_time", System.currentTimeMillis())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        Analytics.logEvent("iap_imp_$sourceName")
        Analytics.logEvent("iap_imp", sourceName)

        // Uses the same three LiveData streams as the discount page, with the premium observer
        // classes bound to this fragment.
        billingViewModel.skuDetailsListLiveData.observe(
            viewLifecycleOwner,
            PremiumSkuObserver(this)
        )
        billingViewModel.purchaseStatusLiveData.observe(
            viewLifecycleOwner,
            PremiumPurchaseObserver(this)
        )
        billingViewModel.skuDetailsLiveData.observe(
            viewLifecycleOwner,
            PremiumStatusObserver(this)
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_slide_premium
    }

}
