/*
 * Copies a fixed advertising id to the clipboard on preference tap, through the fragment held by
 * the observer that created it.
 */
package app.ui.settings.listeners

import androidx.preference.Preference
import motivation.daily.quotes.ui.settings.DebugFragment

class AdIdClickListener(private val adId: String,
                        private val observer: AdIdObserver<*>) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(clickedPreference: Preference): Boolean {
        DebugFragment.copyToClipboard(observer.fragment, adId)
        return true
    }
}
