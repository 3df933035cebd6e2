package app.main.listeners

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.main.InterstitialAdViewModel
import motivation.daily.quotes.ui.main.MainActivity

/**
 * MainActivity's ad observers. Kind 0 (the ad SDK is ready): load the native and the interstitial
 * ad. Kind 1 (the native ad asks for a reload) and kind 2 (the interstitial does): load that one
 * again. False values do nothing.
 */
class AdLoadObserver(private val kind: Int, private val activity: MainActivity) : Observer<Boolean?> {

    override fun onChanged(t: Boolean?) {
        if (t != true) return
        // The activity's own view models: it has made them before observing them.
        val models = ViewModelProvider(activity)
        if (kind == 0 || kind == 1) models.get(AdViewModel::class.java).loadAds(activity)
        if (kind == 0 || kind == 2) models.get(InterstitialAdViewModel::class.java).loadAds(activity)
    }
}
