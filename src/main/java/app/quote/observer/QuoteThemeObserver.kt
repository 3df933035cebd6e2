package app.quote.observer

import androidx.lifecycle.Observer
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.quote.QuoteFragment

/**
 * Applies a theme to one quote page. Null updates are ignored.
 */
class QuoteThemeObserver(private val quoteFragment: QuoteFragment) : Observer<QuoteThemeEntities> {
    override fun onChanged(t: QuoteThemeEntities?) {
        t?.let {
            if (it.isRandomTheme) {
                quoteFragment.viewModel.randomThemes.value?.let {
                    // A random theme picks a concrete theme by page position, cycling. Example:
                    // position 7 with 3 themes uses index 1.
                    val temp = it[quoteFragment.position % it.size]
                    quoteFragment.updateBackground(temp)
                    quoteFragment.updateMargins(temp)
                    quoteFragment.updateTextStyle(temp)
                    quoteFragment.updateAlignment(temp)
                    quoteFragment.updateTextSizes(temp)
                    quoteFragment.updateIconColors(temp)
                    quoteFragment.theme = temp
                }
            } else {
                // The background is passed as null here; the pager sets its own background for
                // non-random themes.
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
