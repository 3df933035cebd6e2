/*
 * Shows the discounted premium offer page. It styles its texts, logs an impression, and starts a
 * purchase when the subscribe card is tapped. The subscribe card's tag carries the SKU to buy, and
 * onClick reads it back from there. Billing state arrives from the activity-scoped
 * BillingViewModel through three observers attached in onViewCreated and tied to the view
 * lifecycle.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.google.android.material.card.MaterialCardView
import app.Analytics
import app.premium.observers.SlideDiscountPremiumObserver
import app.premium.observers.SlideDiscountPurchaseObserver
import app.premium.observers.DiscountSkuObserver
import motivation.daily.quotes.R
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.iap.BillingViewModel
import billing.store.AugmentedSkuDetailsEntity
import motivation.daily.quotes.ui.base.BaseFragment
import app.util.SyncState
import app.util.AppUtils

class SlideDiscountFragment : BaseFragment(), View.OnClickListener {

    /**
     * Feeds both the impression and the click event names; changing it after onViewCreated only
     * affects the click events.
     */
    var sourceName = "slide_discount"
    /**
     * Scoped to the hosting activity, so this page shares one BillingViewModel with the activity
     * and any other fragment scoped the same way.
     */
    val billingViewModel: BillingViewModel by viewModels(
        ownerProducer = ::requireActivity,
        factoryProducer = { getViewModelFactory() }
    )

    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Ignore taps that come within 400 ms of the last accepted one
        if (currentTimeMillis - SyncState.lastClickTime <= 400) {
            // Example: with the last accepted tap at 1000 ms, a tap at 1400 ms is dropped (1400 -
            // 1000 = 400, and 400 ≤ 400), while a tap at 1401 ms goes through.
            return
        }
        // SyncState is also written by SlidePremiumFragment, so a tap accepted on either page
        // blocks the other for 400 ms.
        SyncState.lastClickTime = currentTimeMillis
        when (v?.id) {
            R.id.subscribe_btn -> {
                val skuCard = requireView().findViewById<MaterialCardView>(R.id.subscribe_btn)
                // If the tag is not an AugmentedSkuDetailsEntity, including null, the safe cast
                // gives null and the tap does nothing, although its time was already recorded
                // above.
                skuCard.tag.let { tag ->
                    val skuDetails = tag as? AugmentedSkuDetailsEntity
                    if (skuDetails != null) {
                        // The SKU is selected in the view model before the purchase flow is
                        // launched with the activity.
                        billingViewModel.selectSku(skuDetails)
                        billingViewModel.makePurchase(requireActivity(), skuDetails)
                        // Each purchase tap logs two events: one with the source built into the
                        // event name, and one with the source passed as a separate argument.
                        Analytics.logEvent("iap_clk_${sourceName}", skuDetails.sku)
                        Analytics.logEvent("iap_clk", skuDetails.sku, sourceName)
                    }
                }
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val fontBold =
            AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-ExtraBold.ttf")
        listOf<TextView>(
            requireView().findViewById(R.id.discountTitle),
            requireView().findViewById(R.id.discountSubtitle)
        ).forEach { it.typeface = fontBold }

        val fontMedium = AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Medium.ttf")
        listOf<TextView>(
            requireView().findViewById(R.id.username),
            requireView().findViewById(R.id.offer),
            requireView().findViewById(R.id.priceDesc)
        ).forEach { it.typeface = fontMedium }

        val fontLight = AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Light.ttf")
        listOf<TextView>(
            requireView().findViewById(R.id.discountDesc)
        ).forEach { it.typeface = fontLight }

        requireView().findViewById<MaterialCardView>(R.id.subscribe_btn).setOnClickListener(this)

        Analytics.logEvent("iap_imp_$sourceName")
        Analytics.logEvent("iap_imp", sourceName)

        // The observers use viewLifecycleOwner, so they are removed when the view is destroyed and
        // are not stacked again when the view is recreated.
        billingViewModel.skuDetailsListLiveData.observe(
            viewLifecycleOwner,
            DiscountSkuObserver(this)
        )
        billingViewModel.purchaseStatusLiveData.observe(
            viewLifecycleOwner,
            SlideDiscountPurchaseObserver(this)
        )
        billingViewModel.skuDetailsLiveData.observe(
            viewLifecycleOwner,
            SlideDiscountPremiumObserver(this)
        )

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_slide_discount
    }

}
