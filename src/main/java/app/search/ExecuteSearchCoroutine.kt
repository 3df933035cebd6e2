/*
 * Searches with the view model's last query and posts the loading, results and empty flags.
 */
package app.search

import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.ui.search.SearchViewModel

suspend fun SearchViewModel.executeSearch() {
    val quoteThemeDao = LocalDb.getDatabase(getApplication()).getSearchDao()
    // For example, "hope" is sent as "*hope*".
    val matches = quoteThemeDao.search("*$lastQuery*")
    _loading.postValue(false)
    _results.postValue(matches)
    _emptyState.postValue(matches.isEmpty())
}
