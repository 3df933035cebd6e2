package motivation.daily.quotes.ui.quote

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.quotes.repo.QuotesRepository
import app.quote.observer.LoadState
import app.quote.observer.QuoteRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities

class QuoteViewPagerModel(
    handle: SavedStateHandle,
    application: Application,
    private val quotesRepository: QuotesRepository,
) : AndroidViewModel(application) {
    val status = MutableLiveData(LoadState.IDLE)

    private val mutableItems = MutableLiveData<List<QuoteEntities>>()
    val items: LiveData<List<QuoteEntities>> = mutableItems

    val mutableCurrent = MutableLiveData<QuoteEntities>()
    val currentQuote: LiveData<QuoteEntities> = mutableCurrent


    init {
        loadItems()
    }

    fun loadItems() {
        // Skips the call while a load is already marked as in progress.
        if (status.value == LoadState.LOADING) return

        // Set at once (every caller is on the main thread), so a second call sees the load in progress.
        status.value = LoadState.LOADING
        viewModelScope.launch(Dispatchers.IO) {
            val tagDao = LocalDb.getDatabase(getApplication()).getQuoteTagDao()
            // A mutable copy, because the interleaving below consumes it with removeAll.
            val popularQuotes = QuoteRepository.getCurCategoryList(false).let { tagDao.getPopularQuotesByCategories(it) }.toMutableList()

            // Quotes whose id matches a popular quote are dropped, so no quote appears twice.
            val result = QuoteRepository.getQuotes(false)
                .filterNot { quoteEntity ->
                    popularQuotes.any { it.id == quoteEntity.id }
                }
                .toMutableList()

            // Unread quotes come before read ones
            val unreadGroup = result.filter { it.readTime <= 0 }
            val readGroup = result.filter { it.readTime > 0 }

            result.clear()
            result.addAll(unreadGroup.shuffled())
            result.addAll(readGroup.shuffled())

            // Without popular quotes, the shuffle replaces the unread-first order built above.
            val orderedQuotes = if (popularQuotes.isNullOrEmpty()) {
                result.apply { shuffle() }
            } else {
                if (result.isNotEmpty()) {
                    // Up to four popular quotes, then one other quote, until the popular ones run out
                    val interleaved = mutableListOf<QuoteEntities>()
                    val batch = mutableListOf<QuoteEntities>()
                    // For example, 6 popular (P) and 3 other (O) quotes give P1 P2 P3 P4 O1 P5 P6
                    // O2 O3.
                    do {
                        batch.clear()
                        val popularPart = popularQuotes.take(4).also { popularQuotes.removeAll(it) }
                        batch.addAll(popularPart)
                        val otherPart = result.take(1).also { result.removeAll(it) }
                        batch.addAll(otherPart)
                        interleaved.addAll(batch)
                    } while (popularQuotes.isNotEmpty())
                    interleaved.addAll(result)
                    interleaved
                } else {
                    // Only popular quotes exist, so they are used in their fetched order.
                    popularQuotes
                }
            }
            mutableItems.postValue(orderedQuotes)
            status.postValue(LoadState.SUCCESS)
        }
    }
}
