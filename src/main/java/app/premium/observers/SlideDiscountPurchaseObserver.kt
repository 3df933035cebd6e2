/*
 * Sends purchase outcome analytics for the discount slide, with the same event names and values as
 * the premium slide's handler, but bound to the discount fragment.
 */
package app.premium.observers

import androidx.lifecycle.Observer
import app.Analytics
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.ui.premium.SlideDiscountFragment

class SlideDiscountPurchaseObserver(
    val fragment: SlideDiscountFragment
) : Observer<PurchaseResult?> {
    override fun onChanged(result: PurchaseResult?) {
        // Taken when the result arrives, so it is the product selected at that moment, possibly
        // null.
        val sku = fragment.billingViewModel.selectedSku.value

        // OK logs 0 and FAIL logs -1 on the shared iap_ret event; null or any other result logs
        // nothing.
        when (result) {
            PurchaseResult.OK -> {
                Analytics.logEvent("iap_ret_true_${fragment.sourceName}", sku)
                Analytics.logEvent("iap_ret", sku, key = fragment.sourceName,
                    value = 0L)
            }
            PurchaseResult.FAIL -> {
                Analytics.logEvent("iap_ret_false_${fragment.sourceName}", sku)
                Analytics.logEvent("iap_ret", sku, key = fragment.sourceName,
                    value = -1L)
            }
            else -> return
        }
    }
}
