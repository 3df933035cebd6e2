/*
 * Holds search state as LiveData: results, a loading flag and an empty-state flag. `executeSearch`
 * checks the query, stores it in `lastQuery` and runs the imported `executeSearch` extension on
 * the IO dispatcher. The underscore-prefixed mutable fields are public, so that code can update
 * them.
 */
package motivation.daily.quotes.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.Analytics
import app.quotes.repo.QuotesRepository
import app.search.executeSearch
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import motivation.daily.quotes.data.db.QuoteEntities

class SearchViewModel(
	application: Application,
	private val quotesRepository: QuotesRepository
) : AndroidViewModel(application) {

	val _results = MutableLiveData<List<QuoteEntities>>()
	val results : LiveData<List<QuoteEntities>>
	get() {
		return _results
	}

	val _loading = MutableLiveData<Boolean>(false)
	val loading: LiveData<Boolean>
		get() {
			return _loading
		}

	val _emptyState = MediatorLiveData<Boolean>()
	val emptyState: LiveData<Boolean>
		get() {
			return _emptyState
		}

	var lastQuery: String? = ""
	set(value) {
		field = value
	}

	/**
	 * A query under two characters, for example "a", clears the results and sets the empty state
	 * to false without loading. Longer queries are logged to analytics even when they are skipped
	 * because a search is already running.
	 */
	fun executeSearch(query: String) {
		if (query.length < 2) {
			_results.value = emptyList()
			_emptyState.value = false
		} else {
			// A search that is still running is not started again
			if (_loading.value != true) {
				_loading.value = true
				lastQuery = query
				// The call takes no arguments, so it resolves to the imported
				// `app.search.executeSearch` extension rather than this method.
				viewModelScope.launch(Dispatchers.IO) {
					executeSearch()
				}
			}
			Analytics.logEvent(FirebaseAnalytics.Event.SEARCH, null, query)
		}
	}
}
