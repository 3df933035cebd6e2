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
        "status:${status.value}"
        // Skips the call while a load is already marked as in progress.
        if (status.value == LoadState.LOADING) return

        // Set at once (every caller is on the main thread), so a second call sees the load in progress.
        status.value = LoadState.LOADING
        viewModelScope.launch(Dispatchers.IO) {
            val t1 = System.currentTimeMillis()

            val tagDao = LocalDb.getDatabase(getApplication()).getQuoteTagDao()
            // A mutable copy, because the interleaving below consumes it with removeAll.
            val tags = QuoteRepository.getCurCategoryList(false).let { tagDao.getPopularQuotesByCategories(it) }.toMutableList()

            // Quotes whose id matches a tagged quote are dropped, so no quote appears twice.
            val result = QuoteRepository.getQuotes(false)
                .filterNot { quoteEntity ->
                    tags.any { it.id == quoteEntity.id }
                }
                .toMutableList()

            // Unread quotes come before read ones
            val unreadGroup = result.filter { it.readTime <= 0 }
            val readGroup = result.filter { it.readTime > 0 }

            result.clear()
            result.addAll(unreadGroup.shuffled())
            result.addAll(readGroup.shuffled())

            // Without tagged quotes, the shuffle replaces the unread-first order built above.
            val res = if (tags.isNullOrEmpty()) {
                result.apply { shuffle() }
            } else {
                if (result.isNotEmpty()) {
                    // Up to four tagged quotes, then one other quote, until the tagged ones run out
                    val out = mutableListOf<QuoteEntities>()
                    val cur = mutableListOf<QuoteEntities>()
                    // For example, 6 tagged (T) and 3 other (O) quotes give T1 T2 T3 T4 O1 T5 T6
                    // O2 O3.
                    do {
                        cur.clear()
                        val subTags = tags.take(4).also { tags.removeAll(it) }
                        cur.addAll(subTags)
                        val subQuotes = result.take(1).also { result.removeAll(it) }
                        cur.addAll(subQuotes)
                        out.addAll(cur)
                    } while (tags.isNotEmpty())
                    out.addAll(result)
                    out
                } else {
                    // Only tagged quotes exist, so they are used in their fetched order.
                    tags
                }
            }
            mutableItems.postValue(res)
            status.postValue(LoadState.SUCCESS)

            val t2 = System.currentTimeMillis()
        }
    }
}
