/*
 * Once billing reports the user as entitled, this logs the tutorial as done with the fragment's
 * intro delay and stores the premium flag.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import app.Analytics
import app.config.AppPrefs
import billing.store.PremiumStatus
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

class PremiumUserObserver<T>(private val fragment: IntroPremiumFragment) : Observer<T> {
    override fun onChanged(it: T) {
        it as PremiumStatus?
        if (it?.entitled == true) {
            Analytics.logEvent("tutorial", "done",
                    value = fragment.introDelay)
            val prefs = AppPrefs
            if (!prefs.getBoolean2("premium_user", false)) {
                prefs.setBoolean("premium_user", true)
            }
            if (fragment.isResumed)
                // A screen that is not resumed stays open here, and a null or unentitled status
                // does nothing at all.
                fragment.dismissPremium()
        }
    }

}
