/*
 * Passes every selected-sku change to the fragment's price update; a value that is not a String
 * fails the cast.
 */
package app.intro.listeners

import androidx.lifecycle.Observer
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

class IntroSkuObserver<T>(private val fragment: IntroPremiumFragment) : Observer<T> {
    override fun onChanged(sku: T) {
        IntroPremiumFragment.updatePrices(fragment, sku as String)
    }
}
