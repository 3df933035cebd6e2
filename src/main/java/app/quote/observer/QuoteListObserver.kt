package app.quote.observer

import androidx.lifecycle.Observer
import app.config.AppPrefs
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment

/**
 * Kind 0 (the model's quotes): the quotes replace the pager's pages (a quote opened by link stays
 * first; the adapter adds the premium and follow pages). Kind 1 (the favourites): the quotes are
 * loaded again when a selected category is the favourites one.
 */
class QuoteListObserver(private val kind: Int, private val fragment: QuoteViewPagerFragment) :
    Observer<List<QuoteEntities>> {
    override fun onChanged(quotes: List<QuoteEntities>) {
        if (kind == 0) {
            fragment.adapter.items.clear()
            fragment.viewPagerModel.currentQuote.value?.let { fragment.adapter.items.add(QuoteMultiType(it)) }
            fragment.adapter.addQuotes(quotes)
            fragment.adapter.notifyDataSetChanged()
        } else {
            val titles = AppPrefs.quoteCategoryTitles.orEmpty()
            val categories = fragment.quoteViewModel.groups.value.orEmpty().flatMap { it.group }
            if (categories.any { it.title in titles && "favorite" in it.tags }) fragment.viewPagerModel.loadItems()
        }
    }
}
