/*
 * Repaints the fragment background when the quote theme changes, and ignores null. A random theme
 * takes a theme by page position modulo the list size: position 7 with 5 themes gives index 2. Any
 * other theme clears the background.
 */
package app.follow.instagram

import androidx.lifecycle.Observer
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.social.FollowInstagramFragment

class QuoteThemeObserver(private val fragment: FollowInstagramFragment) : Observer<QuoteThemeEntities?> {
    override fun onChanged(value: QuoteThemeEntities?) {
        value?.let {
            if (it.isRandomTheme) {
                // If the random theme list holds no value yet, the background is left as it is.
                fragment.quoteViewModel.randomThemes.value?.let {
                    fragment.setBackground(it[fragment.position % it.size])
                }
            } else {
                fragment.setBackground(null)
            }
        }
    }
}
