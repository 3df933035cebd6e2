/*
 * Marks the favorite icon as selected when the observed list holds a quote with this fragment's
 * quote id, and unselected otherwise.
 */
package app.quote.observer

import android.widget.ImageView
import androidx.lifecycle.Observer
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.quote.QuoteFragment

class FavoriteStateObserver(private val quoteFragment: QuoteFragment) :
    Observer<List<QuoteEntities>> {
    override fun onChanged(t: List<QuoteEntities>) {
        val favoriteQuote = t.find { it.id == quoteFragment.quote.id }
        quoteFragment.requireView().findViewById<ImageView>(R.id.favorite)
            .isSelected = favoriteQuote != null
    }
}
