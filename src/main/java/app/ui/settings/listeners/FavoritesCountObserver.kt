/*
 * Shows the observed list's size after the FavoriteQuotes label in the settings favorites view,
 * e.g. three items give the label followed by " (3)"; values must be lists, and the fragment must
 * already have a view.
 */
package app.ui.settings.listeners

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.settings.SettingsDialogFragment

class FavoritesCountObserver<T>(private val fragment: SettingsDialogFragment) : Observer<T> {

    override fun onChanged(favorites: T) {
        val quotes = favorites as List<*>
        val view = fragment.requireView().findViewById<AppCompatTextView>(R.id.settings_favorites)
        view.text = "${fragment.getString(R.string.FavoriteQuotes)} (${quotes.size})"
    }
}
