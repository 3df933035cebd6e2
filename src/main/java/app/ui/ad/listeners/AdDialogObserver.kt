/*
 * Starts the ad dialog's reward flow whenever an entitled premium status arrives; a null or
 * non-entitled status is ignored.
 */
package app.ui.ad.listeners

import androidx.lifecycle.Observer
import billing.store.PremiumStatus
import motivation.daily.quotes.ui.ad.AdDialog

class AdDialogObserver<T>(private val dialog: AdDialog): Observer<T> {

    override fun onChanged(t: T) {
        (t as PremiumStatus?)?.let {
            if (it.entitled) {
                dialog.prepareRewardFlow()
            }
        }
    }
}
