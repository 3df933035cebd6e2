package app.search

import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.ui.search.SearchViewModel

suspend fun SearchViewModel.executeSearch() {
    val quoteThemeDao = LocalDb.getDatabase(getApplication()).quoteThemeDao()
    // Query is wrapped in asterisks, so "love" becomes "*love*".
    val filterQuery = quoteThemeDao.search("*$lastQuery*")
    // postValue is used, so these updates may be issued off the main thread.
    isLoading.postValue(false)
    searchResults.postValue(filterQuery)
    emptyStateMediator.postValue(filterQuery.isEmpty())
}
