/*
 * Acts when the observed premium status is present and entitled: it records the user as premium in
 * app preferences, writing only if the flag is not yet set, then shows the fragment's dialog.
 * Other values are ignored.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import billing.store.PremiumStatus
import app.config.AppPrefs
import motivation.daily.quotes.ui.intro.IntroDiscountFragment

class IntroDiscountPremiumObserver<T>(val fragment: IntroDiscountFragment) : Observer<T> {
    override fun onChanged(it: T) {
        val status = it as PremiumStatus?
        if (status != null && status.entitled) {
            with(AppPrefs) {
                if (!getBoolean2("premium_user", false)) {
                    setBoolean("premium_user", true)
                }
            }
            fragment.showDialog()
        }
    }
}
