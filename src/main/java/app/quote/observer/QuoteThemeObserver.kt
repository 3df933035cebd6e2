/*
 * Applies the observed theme to one quote page, and does nothing for a null theme or when
 * randomThemes has no value. A fixed theme goes to every update step, except that the background
 * update receives null. The theme chosen is stored on the fragment after all updates.
 */
package app.quote.observer

import androidx.lifecycle.Observer
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.quote.QuoteFragment

class QuoteThemeObserver(private val quoteFragment: QuoteFragment) : Observer<QuoteThemeEntities> {
    override fun onChanged(t: QuoteThemeEntities?) {
        t?.let {
            if (it.isRandomTheme) {
                quoteFragment.viewModel.randomThemes.value?.let {
                    // A random theme is picked by page position modulo the list size: position 5
                    // with 3 themes uses index 2, and that theme also sets the background.
                    val pageTheme = it[quoteFragment.position % it.size]
                    quoteFragment.updateBackground(pageTheme)
                    quoteFragment.updateMargins(pageTheme)
                    quoteFragment.updateTextStyle(pageTheme)
                    quoteFragment.updateAlignment(pageTheme)
                    quoteFragment.updateTextSizes(pageTheme)
                    quoteFragment.updateIconColors(pageTheme)
                    quoteFragment.theme = pageTheme
                }
            } else {
                quoteFragment.updateBackground(null)
                quoteFragment.updateMargins(it)
                quoteFragment.updateTextStyle(it)
                quoteFragment.updateAlignment(it)
                quoteFragment.updateTextSizes(it)
                quoteFragment.updateIconColors(it)
                quoteFragment.theme = it
            }
        }
    }
}
