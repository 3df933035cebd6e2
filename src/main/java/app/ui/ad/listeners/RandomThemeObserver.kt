/*
 * Sets the native ad fragment's background from the quote theme. A random theme picks one of the
 * loaded themes by position; any other theme passes null.
 */
package app.ui.ad.listeners

import androidx.lifecycle.Observer
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.ad.NativeAdFragment

class RandomThemeObserver<T>(private val fragment: NativeAdFragment): Observer<T> {

    override fun onChanged(t: T) {
        (t as QuoteThemeEntities?)?.let {
            if (it.isRandomTheme) {
                // The position modulo the list size cycles through the themes: position 5 with 3
                // themes gives index 2. If no themes are loaded, nothing is shown.
                fragment.quoteViewModel
                    .randomThemes.value?.let { themes ->
                        fragment.showBackground(themes[fragment.position % themes.size])
                    }

            } else {
                fragment.showBackground(null)
            }
        }
    }
}
