/*
 * Shows each advertising id it receives as the key_adid summary and points that preference's click
 * listener at the newest id.
 */
package app.ui.settings.listeners

import androidx.lifecycle.Observer
import androidx.preference.Preference
import motivation.daily.quotes.ui.settings.DebugFragment

class AdIdObserver<T>(val fragment: DebugFragment) : Observer<T> {

    override fun onChanged(text: T) {
        // Null values are ignored, so the previous summary and listener stay in place.
        if (text == null) {
            return
        }
        val id = text as String
        fragment.findPreference<Preference>("key_adid")?.also {
            it.summary = id
            it.onPreferenceClickListener = AdIdClickListener(id, this)
        }
    }
}
