/*
 * Leaves the A premium screen by popping the navigation back stack once billing reports an
 * entitled status, after recording the premium_user flag. A null or non-entitled status does
 * nothing.
 */
package app.premium.observers

import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController

import billing.store.PremiumStatus
import app.config.AppPrefs

import motivation.daily.quotes.ui.premium.PremiumAFragment

class PremiumAPremiumObserver<T>(private val fragment : PremiumAFragment): Observer<T> {
  
  override fun onChanged(t: T) {
    val premiumEntity = t as PremiumStatus?
    if (premiumEntity != null) {
        if (premiumEntity.entitled) {
            // The flag is written only when it is not already true.
            if (!AppPrefs.getBoolean2("premium_user", false)) {
                AppPrefs.setBoolean("premium_user", true)
            }
            fragment.findNavController().popBackStack()
        }
    }
  }
}
