/*
 * Holds the favorite quotes as LiveData and keeps that list in step with the quote-tag table.
 * Construction loads the list once, and each triggerFavorite call adds or removes a favorite tag
 * row and then reloads the whole list. Database work runs on Dispatchers.IO in GlobalScope, so
 * results arrive through postValue and the jobs are not tied to the view model's lifetime.
 */
package motivation.daily.quotes.ui.favorite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.quotes.repo.QuotesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteTagEntities

class FavoriteViewModel(application: Application, private val quotesRepository: QuotesRepository) :
    AndroidViewModel(application) {

    /**
     * This LiveData holds no value until the first load posts one.
     */
    var favorites = MutableLiveData<List<QuoteEntities>>()

    init {
        GlobalScope.launch(Dispatchers.IO) {
            LocalDb.getDatabase(getApplication()).getQuoteTagDao().getFavoriteQuotes()
                .let { favorites.postValue(it) }
        }
    }

    fun triggerFavorite(quote: QuoteEntities, isInsert: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            val entity = QuoteTagEntities(quote.id, TAG_FAVORITE, System.currentTimeMillis())
            val dao = LocalDb.getDatabase(getApplication()).getQuoteTagDao()
            // true inserts the favorite tag row and false deletes it.
            when (isInsert) {
                true -> dao.insert(entity)
                else -> dao.delete(entity)
            }
            // The reload runs after the write in the same coroutine, so the posted list already
            // reflects the change.
            dao.getFavoriteQuotes().let { favorites.postValue(it) }
        }
    }

    companion object {
        const val TAG_FAVORITE = "favorite"
    }
}
