/*
 * Turns each purchase result into analytics for the discount screen. It logs an event whose name
 * ends with the fragment's discountEventName, then a shared iap_ret event carrying the SKU, that
 * name and a result code.
 */
package app.premium.observers

import androidx.lifecycle.Observer

import app.Analytics
import app.billing.repository.PurchaseResult

import motivation.daily.quotes.ui.premium.DiscountFragment

class DiscountPurchaseObserver<T>(private val fragment: DiscountFragment) : Observer<T> {
    override fun onChanged(t: T) {
        // The SKU is read from the view model when the result arrives, so it reflects the
        // selection at that moment and may be null.
        val purchaseResult = t as PurchaseResult?
        val selectedSku = fragment.billingViewModel.selectedSku.value
        // Null and other results log nothing.
        when (purchaseResult) {
            PurchaseResult.FAIL -> {
                Analytics.logEvent(
                    "iap_ret_false_" + fragment.discountEventName,
                    selectedSku
                )
                // FAIL logs the "false" event with value -1; OK below logs "true" with 0.
                Analytics.logEvent("iap_ret", selectedSku, fragment.discountEventName, -1L)
            }
            PurchaseResult.OK -> {
                Analytics.logEvent(
                    "iap_ret_true_" + fragment.discountEventName,
                    selectedSku
                )
                Analytics.logEvent("iap_ret", selectedSku, fragment.discountEventName, 0L)
            }

            else -> {

            }
        }
    }
}
