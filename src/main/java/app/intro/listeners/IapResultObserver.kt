/*
 * Turns each purchase result from the intro premium screen into analytics events, tagged with the
 * sku selected at that moment and the fragment's A/B group parameters.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import app.Analytics
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

class IapResultObserver<T>(private val fragment: IntroPremiumFragment) : Observer<T> {
    override fun onChanged(it: T) {
        // The cast is not checked against T, so a non-null value that is not a PurchaseResult
        // throws here; after it, the when can match the enum constants directly.
        it as PurchaseResult?
        val currentSku = fragment.billingViewModel.selectedSkuLiveData.value
        when (it) {
            PurchaseResult.OK -> {
                Analytics.logEvent("first_open_iap_ret_true",
                        currentSku)
                Analytics.logEvent("tutorial_iap_ret_true",
                        currentSku,
                        analyticsParams = fragment.abGroupParams)
                // The combined iap_ret event marks success as value 0 under key tutorial_iap,
                // while the FAIL branch below logs -1 under key first_open.
                Analytics.logEvent(event = "iap_ret",
                        category = currentSku,
                        key = "tutorial_iap",
                        value = 0L,
                        analyticsParams = fragment.abGroupParams)
            }
            // send error
            PurchaseResult.FAIL -> {

                Analytics.logEvent("first_open_iap_ret_false",
                        currentSku)
                Analytics.logEvent("tutorial_iap_ret_false",
                        currentSku,
                        analyticsParams = fragment.abGroupParams)
                Analytics.logEvent(event = "iap_ret",
                        category = currentSku,
                        key = "first_open",
                        value = -1L,
                        analyticsParams = fragment.abGroupParams)
            }
            // IDLE (a flow just started; pending purchases post nothing) and null log nothing; a user
            // cancel arrives as FAIL.
            null,
            PurchaseResult.IDLE -> return
        }
    }

}
