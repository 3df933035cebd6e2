/*
 * Logs the outcome of a purchase made from the premium slide to analytics, tagged with the
 * fragment's source name and the selected product.
 */
package app.premium.observers

import androidx.lifecycle.Observer
import app.Analytics
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.ui.premium.SlidePremiumFragment

class PremiumPurchaseObserver(
    val fragment: SlidePremiumFragment
) : Observer<PurchaseResult?> {
    override fun onChanged(result: PurchaseResult?) {
        // Read when the result arrives, so it names whatever product is selected at that moment,
        // and it can be null.
        val sku = fragment.billingViewModel.selectedSku.value

        // Each outcome sends two events: one named after the source, and a shared iap_ret event
        // with 0 for OK or -1 for FAIL; null or any other result logs nothing.
        when (result) {
            PurchaseResult.OK -> {
                Analytics.logEvent("iap_ret_true_${fragment.sourceName}", sku)
                Analytics.logEvent(
                    "iap_ret", sku, key = fragment.sourceName,
                    value = 0L
                )
            }
            PurchaseResult.FAIL -> {
                Analytics.logEvent("iap_ret_false_${fragment.sourceName}", sku)
                Analytics.logEvent(
                    "iap_ret", sku, key = fragment.sourceName,
                    value = -1L
                )
            }
            else -> return
        }
    }
}
