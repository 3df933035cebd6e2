package app.premium.observers

import androidx.lifecycle.Observer

import app.Analytics
import app.billing.repository.PurchaseResult

import motivation.daily.quotes.ui.premium.PremiumAFragment

class PremiumAPurchaseObserver<T>(private val fragment: PremiumAFragment) : Observer<T> {
  override fun onChanged(t: T) {
    val purchaseResult: PurchaseResult? = t as PurchaseResult?
    val selectedSku = fragment.billingViewModel.selectedSku.value
    // Branches on the enum ordinal, so reordering PurchaseResult changes which events fire; null
    // and other ordinals log nothing.
    when (purchaseResult?.ordinal) {
      2 -> {
        Analytics.logEvent(
          "iap_ret_false_" + fragment.source,
          selectedSku,
          analyticsParams = fragment.abTestParams
        )
        // Ordinal 2 logs the "false" event with value -1; ordinal 1 logs "true" with 0, both
        // tagged with the A/B params.
        Analytics.logEvent(
          "iap_ret",
          selectedSku,
          fragment.source,
          -1L,
          fragment.abTestParams
        )
      }
      1 -> {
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
