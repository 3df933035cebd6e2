/*
 * Pushes each new result list into the dialog's adapter with the current query, and logs a search
 * event.
 */
package app.search

import androidx.lifecycle.Observer
import app.Analytics
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.search.SearchDialogFragment

class SearchResultObserver<T>(private val searchDialogFragment: SearchDialogFragment): Observer<List<T>> {

    override fun onChanged(results: List<T>) {
        @Suppress("UNCHECKED_CAST")
        val quotes = results as List<QuoteEntities>
        searchDialogFragment.adapter.apply {
            query = searchDialogFragment.viewModel.lastQuery
            setList(quotes.toMutableList())
            // The logged value is 0 for no matches and 1 otherwise, so three quotes log 1.
            Analytics.logEvent("search_result",query, value = if(quotes.isEmpty()) 0 else 1)
        }
    }
}
