/*
 * Observes premium status on the intro paywall. Once the user is entitled, it logs tutorial
 * completion, records the premium flag in preferences and, if the fragment is resumed, moves on.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import app.Analytics
import app.config.AppPrefs
import billing.store.PremiumStatus
import motivation.daily.quotes.ui.intro.IntroBPremiumFragment

class PremiumStatusObserver<T>(private val fragment: IntroBPremiumFragment): Observer<T> {

    override fun onChanged(t: T) {
        (t as PremiumStatus?)?.let {
            if (it.entitled) {
                Analytics.logEvent("tutorial", "done", value = fragment.startTime)
                // The flag is written only when not already set, so repeated entitled updates
                // leave preferences alone.
                if (!AppPrefs.getBoolean2("premium_user", false)) {
                    AppPrefs.setBoolean("premium_user", true)
                }
                // A status that arrives while the fragment is not resumed is still logged and
                // saved but triggers no navigation.
                if (fragment.isResumed) {
                    fragment.navigateToNext()
                }
            }
        }
    }
}
