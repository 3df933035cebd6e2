package app.quote.observer

import androidx.lifecycle.Observer
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment

class NewQuoteObserver(private val quoteFragment: QuoteViewPagerFragment) :
    Observer<QuoteEntities> {
    /**
     * Null values are ignored.
     */
    override fun onChanged(t: QuoteEntities?) {
        t?.let {
            quoteFragment.apply {
                // Wrap the new quote as an adapter item and put it in front.
                adapter.items.addAll(0, arrayListOf(it).map { quote -> QuoteMultiType(quote) }.toMutableList())
                // Full refresh because every existing item shifts down by one position.
                adapter.notifyDataSetChanged()
            }
        }
    }
}
