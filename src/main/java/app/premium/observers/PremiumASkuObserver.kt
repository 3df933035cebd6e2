/*
 * Refreshes the A screen's price text with each observed value, cast to a String.
 */
package app.premium.observers

import androidx.lifecycle.Observer

import motivation.daily.quotes.ui.premium.PremiumAFragment

class PremiumASkuObserver<T>(private val fragment: PremiumAFragment) : Observer<T> {
  override fun onChanged(t: T) {
    PremiumAFragment.updatePriceText(fragment, t as String)
  }
}
