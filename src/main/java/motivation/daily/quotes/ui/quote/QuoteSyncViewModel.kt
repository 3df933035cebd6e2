/*
 * Refreshes three local tables from the quotes server: quote groups, popular entries and themes.
 * Each sync fetches through the repository, drops entries with a null or empty id, and clears and
 * rewrites its table only when something remains, so a null or empty response leaves the old rows
 * in place. syncQuotes passes the view model to QuoteSyncCoroutine, and the load state is exposed
 * read-only through state while mutableState stays writable.
 */
package motivation.daily.quotes.ui.quote

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.R
import app.quotes.repo.QuotesRepository
import app.data.dao.PopularEntity
import app.quote.observer.LoadState
import app.image.request.glideRequests
import app.quote.observer.QuoteSyncCoroutine
import app.ui.ext.applicationContext
import app.ui.ext.isUrl
import app.ui.ext.resolveDrawableAttr
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteGroupEntities

class QuoteSyncViewModel(application: Application, private val quotesRepository: QuotesRepository): AndroidViewModel(application) {

    /**
     * Starts as IDLE; state is this same object typed as LiveData, so observers see every value
     * set here.
     */
    val mutableState = MutableLiveData(LoadState.IDLE)

    val state: LiveData<LoadState> = mutableState

    /**
     * Categories, popular ids and themes from the server into the local database.
     */
    suspend fun syncQuotes() = QuoteSyncCoroutine(this).sync()

    suspend fun syncCategory() {
        val response = quotesRepository.fetchQuoteGroups()
        // A null data list returns early; groups with a null or empty id are removed, e.g. three
        // groups with one blank id leave two.
        val data: List<QuoteGroupEntities> = response.data?.filter {
            !it.id.isNullOrEmpty()
        } ?: return
        if (data.isEmpty()) return

        // The clear runs only after a non-empty list is known, so an empty or null response keeps
        // the existing groups.
        LocalDb.getDatabase(getApplication()).getQuoteGroupDao().clear()
        val insertData = data.map { entities ->
            entities.copy(group = entities.group.map { category ->
                val insertCategoryTags = category.tags.filter { !it.isNullOrEmpty() }.toMutableList()
                // Each category keeps at least one tag: blank tags are removed and, if none
                // remain, "favorite" is added, e.g. [null, ""] becomes ["favorite"].
                if (insertCategoryTags.isEmpty()) {
                    insertCategoryTags.add("favorite")
                }
                 category.copy(tags = insertCategoryTags)
            })
        }
        LocalDb.getDatabase(getApplication()).getQuoteGroupDao().insertAll(*(insertData.toTypedArray()))
    }

    suspend fun syncPopular() {
        val response = quotesRepository.fetchPopularItems()
        val data = response.data ?: return
        val filteredData = data.filter { !it.quoteId.isNullOrEmpty() }
        val insertData = filteredData.map {
            PopularEntity(quoteId = it.quoteId, weight = it.weight)
        }.toMutableList()
        // Returning before the clear keeps the old popular rows when no valid entry arrived.
        if (insertData.isEmpty()) return

        LocalDb.getDatabase(getApplication()).getPopularDao().clear()
        val firstTopQuoteId = "5e99728388c2ee0c9a621560"
        val secondTopQuoteId = "5e99728388c2ee0c9a621591"
        // These two ids get weights Int.MAX_VALUE and one less, at least as high as any Int weight
        // from the server, and are inserted after the server rows.
        val topInsertData = mutableListOf(
            PopularEntity(quoteId = firstTopQuoteId, weight = Int.MAX_VALUE),
            PopularEntity(quoteId = secondTopQuoteId, weight = Integer.MAX_VALUE - 1)
        )
        LocalDb.getDatabase(getApplication()).getPopularDao().insertAll(*insertData.toTypedArray())
        LocalDb.getDatabase(getApplication()).getPopularDao().insertAll(*topInsertData.toTypedArray())
    }

    suspend fun syncTheme() {
        val response = quotesRepository.fetchQuoteThemes()
        val data = response.data ?: return
        val filteredData = data.filter { !it.id.isNullOrEmpty() }
        // Background and font names are replaced by the paths from getBgPath and getFontPath, and
        // the checks below test those paths.
        val insertData = filteredData.map {
            it.copy(
                bgName = it.getBgPath(getApplication()),
                fontName = it.getFontPath(getApplication())
            )
        }
        if (insertData.isEmpty()) return
        LocalDb.getDatabase(getApplication()).getQuoteThemeDao().deleteAll()
        LocalDb.getDatabase(getApplication()).getQuoteThemeDao().insertAllSync(*insertData.toTypedArray())

        // Warm the image cache with remote theme backgrounds and fonts
        insertData.forEach {
            // Only backgrounds whose path is a URL are preloaded as drawables, with the resolved
            // colorPrimary drawable as placeholder and error image.
            if (it.bgName.isUrl()) {
                val bgPath = it.bgName
                val uri = if (bgPath.isUrl()) {
                    Uri.parse(bgPath)
                } else {
                    Uri.parse("file:///android_asset/theme/bg/$bgPath")
                }
                glideRequests(applicationContext()).asDrawable().load(uri)
                    .error(
                        applicationContext().resolveDrawableAttr(
                            R.attr.colorPrimary
                        )
                    )
                    .placeholder(applicationContext().resolveDrawableAttr(R.attr.colorPrimary))
                    .preload()
            }
            // Fonts whose path is a URL are preloaded as files through the same image loader.
            if (it.fontName.isUrl()) {
                val fontPath = it.fontName
                if (!fontPath.isUrl()) return@forEach
                glideRequests(applicationContext()).asFile().load(fontPath)
                    .preload()
            }
        }
    }
}
