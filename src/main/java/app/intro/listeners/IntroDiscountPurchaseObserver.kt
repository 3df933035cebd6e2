/*
 * Turns each purchase result seen on the intro discount screen into analytics events, tagged with
 * the sku selected in the fragment's billing view model when the result arrives.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import app.Analytics
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.ui.intro.IntroDiscountFragment

class IntroDiscountPurchaseObserver<T>(val fragment: IntroDiscountFragment) : Observer<T> {
    override fun onChanged(value: T) {
        // Null falls through to the empty branch; a non-null value of another type throws
        // ClassCastException here.
        val result = value as PurchaseResult?
        val sku = fragment.billingViewModel.selectedSkuLiveData.value
        when(result) {
            PurchaseResult.OK -> {
                Analytics.logEvent("first_open_discount_iap_ret_true", sku)
                // iap_ret carries 0 on success and -1 on failure. Null or other results log
                // nothing.
                Analytics.logEvent("iap_ret", sku, "first_open_discount", 0L)
            }
            PurchaseResult.FAIL -> {
                Analytics.logEvent("first_open_discount_iap_ret_false", sku)
                Analytics.logEvent("iap_ret", sku, "first_open_discount", -1L)
            }
            else -> {
            }
        }
    }
}
