/*
 * Logs the outcome of an intro-screen purchase to analytics. Each event is tagged with the product
 * currently selected in the fragment's view model, and two of the three events in each branch also
 * carry the A/B test parameters.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import app.Analytics
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.ui.intro.IntroBPremiumFragment

class PurchaseResultObserver<T>(private val fragment: IntroBPremiumFragment): Observer<T> {

    override fun onChanged(t: T) {
        // Only OK and FAIL are logged. Null and any other result are ignored.
        val result = t as PurchaseResult?
        val productId: String? = fragment.viewModel.selectedSkuLiveData.value
        // productId may be null when nothing is selected; it is passed to every event unchanged.
        when (result) {
            PurchaseResult.OK -> {
                Analytics.logEvent("first_open_iap_ret_true", productId)
                Analytics.logEvent("tutorial_iap_ret_true",
                    productId, analyticsParams = fragment.getAbTestParams())
                // The shared iap_ret event is told apart by its third and fourth arguments:
                // "tutorial_iap" with 0 on success.
                Analytics.logEvent("iap_ret",
                    productId, "tutorial_iap", 0L, fragment.getAbTestParams()
                )
            }
            PurchaseResult.FAIL -> {
                Analytics.logEvent("first_open_iap_ret_false", productId)
                Analytics.logEvent("tutorial_iap_ret_false",
                    productId, analyticsParams = fragment.getAbTestParams())
                // On failure iap_ret carries "first_open" with -1 instead, so both outcomes share
                // one event name.
                Analytics.logEvent("iap_ret",
                    productId, "first_open", -1L, fragment.getAbTestParams()
                )
            }
            else -> {}
        }
    }
}
