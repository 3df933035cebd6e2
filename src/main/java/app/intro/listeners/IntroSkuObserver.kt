package app.intro.listeners

import androidx.lifecycle.Observer
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

class IntroSkuObserver<T>(private val fragment: IntroPremiumFragment) : Observer<T> {
    override fun onChanged(currentSkuLiveData: T) {
        // Values must be String; any other type makes this cast throw.
        IntroPremiumFragment.updatePrices(fragment, currentSkuLiveData as String)
    }
}
