/*
 * Logs analytics for each purchase result on the A premium screen. It logs an event named with the
 * fragment's source, then a shared iap_ret event with the SKU, source and result code. Both carry
 * the fragment's abTestParams.
 */
package app.premium.observers

import androidx.lifecycle.Observer

import app.Analytics
import app.billing.repository.PurchaseResult

import motivation.daily.quotes.ui.premium.PremiumAFragment

class PremiumAPurchaseObserver<T>(private val fragment: PremiumAFragment) : Observer<T> {
  override fun onChanged(t: T) {
    // The selected SKU is read at the moment the result arrives and may be null.
    val purchaseResult: PurchaseResult? = t as PurchaseResult?
    val selectedSku = fragment.billingViewModel.selectedSku.value
    // Null and other results log nothing.
    when (purchaseResult) {
      PurchaseResult.FAIL -> {
        // Passing analyticsParams by name leaves the parameters between it and selectedSku at
        // their defaults.
        Analytics.logEvent(
          "iap_ret_false_" + fragment.source,
          selectedSku,
          analyticsParams = fragment.abTestParams
        )
        // FAIL logs the "false" event with value -1; OK logs "true" with 0, both tagged with the
        // A/B params.
        Analytics.logEvent(
          "iap_ret",
          selectedSku,
          fragment.source,
          -1L,
          fragment.abTestParams
        )
      }
      PurchaseResult.OK -> {
        Analytics.logEvent(
          "iap_ret_true_" + fragment.source,
          selectedSku,
          analyticsParams = fragment.abTestParams
        )
        Analytics.logEvent(
          "iap_ret",
          selectedSku,
          fragment.source,
          0L,
          fragment.abTestParams
        )
      }
      else -> {

      }
    }

  }
}
