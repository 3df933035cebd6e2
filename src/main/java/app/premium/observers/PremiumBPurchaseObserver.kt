/*
 * Logs analytics for each purchase result on the B premium screen. It logs an event named with the
 * fragment's fromSource, then a shared iap_ret event with the SKU, source and result code. Both
 * carry the fragment's analyticsParams.
 */
package app.premium.observers

import androidx.lifecycle.Observer

import app.Analytics
import app.billing.repository.PurchaseResult

import motivation.daily.quotes.ui.premium.PremiumBFragment

class PremiumBPurchaseObserver<T>(private val fragment: PremiumBFragment) : Observer<T> {
  override fun onChanged(t: T) {
    // The selected SKU is read when the result arrives, so it may be null.
    val purchaseResult: PurchaseResult? = t as PurchaseResult?
    val selectedSku = fragment.billingViewModel.selectedSku.value
    // Null and other results log nothing.
    when (purchaseResult) {
      PurchaseResult.FAIL -> {
        Analytics.logEvent(
          "iap_ret_false_" + fragment.fromSource,
          selectedSku,
          analyticsParams = fragment.analyticsParams
        )
        // FAIL logs the "false" event with -1; OK below logs "true" with 0.
        Analytics.logEvent("iap_ret", selectedSku, fragment.fromSource, -1L, fragment.analyticsParams)
      }
      PurchaseResult.OK -> {
        Analytics.logEvent(
          "iap_ret_true_" + fragment.fromSource,
          selectedSku,
          analyticsParams = fragment.analyticsParams
        )
        Analytics.logEvent("iap_ret", selectedSku, fragment.fromSource, 0L, fragment.analyticsParams)
      }
      else -> {

      }
    }
  }
}
