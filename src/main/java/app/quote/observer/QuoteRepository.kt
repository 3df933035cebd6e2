/*
 * Works out which quote categories are currently chosen, for reminders or for the main feed, and
 * loads the quotes tagged with them from the local Room database. getQuotes goes through
 * getQuotesImpl, which builds the category list with getCurCategoryList and then passes it to
 * getQuotesForCategories. The selection is read from AppPrefs. When it is null, the first category
 * of the first stored group is chosen and saved as the main-feed titles, on the reminder path too.
 */
package app.quote.observer

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.config.AppPrefs
import app.data.dao.QuoteGroupDao
import app.data.dao.QuoteGroupQueryTask
import app.util.AppUtils
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteGroupEntities

object QuoteRepository {
    /**
     * The caller gets a fresh list. (@Synchronized, which held no lock across suspension points,
     * does not apply to suspend functions.)
     */
    suspend fun getQuotes(forReminder: Boolean): List<QuoteEntities> {
        val output = mutableListOf<QuoteEntities>()
        output.addAll(getQuotesImpl(forReminder))
        return output
    }

    suspend fun getQuotesForCategories(categoryList: List<Category>): List<QuoteEntities> {
        val db = LocalDb.getDatabase(AppUtils.getAppContext())
        val quotes = db
            .getQuoteTagDao()
            .getQuotesByCategories(categoryList)
        return quotes
    }

    suspend fun getCurCategoryList(forReminder: Boolean): List<Category> {
        val curCategoryTitles = if (forReminder) {
            AppPrefs.quoteRemainderCategoryTitles
        } else AppPrefs.quoteCategoryTitles
        var quoteCategoryTitles: List<String>? = curCategoryTitles
        val quoteDao = LocalDb.getDatabase(AppUtils.getAppContext())
            .getQuoteGroupDao()
        // loads all quote groups through the dao's Room query
        val groupDao = quoteDao as QuoteGroupDao
        // The query has no bind arguments, so the count is 0. It reads id, title and sections from
        // every row of quote_group_entities.
        val query = RoomSQLiteQuery.acquire(
            "SELECT `quote_group_entities`.`id` AS `id`, `quote_group_entities`.`title` AS `title`, `quote_group_entities`.`sections` AS `sections` FROM quote_group_entities",
            0
        )
        // Runs the task through CoroutinesRoom on the dao's database handle without a transaction,
        // so the call suspends instead of blocking the caller.
        val lists: List<QuoteGroupEntities> =
            CoroutinesRoom.execute(groupDao.__db, false, QuoteGroupQueryTask(groupDao, query))
        // Example: with no saved titles and groups [[Love, Life], [Work]], the selection becomes
        // ["Love"] and is persisted. If no group has a category, the titles stay null and the
        // filter below returns an empty list.
        if (quoteCategoryTitles == null) {
            val defCategoryTitles = lists.firstOrNull()?.group?.firstOrNull()?.title
            if (defCategoryTitles != null) {
                quoteCategoryTitles = mutableListOf(defCategoryTitles)
                AppPrefs.quoteCategoryTitles = quoteCategoryTitles
            }
        }
        // Keeps only the categories in each group whose title is selected, drops groups left
        // empty, then flattens. The result follows the order of the stored groups, not the order
        // of the saved titles.
        val list = lists
            .map { entities ->
                entities.copy(
                    group = entities.group.filter {
                        quoteCategoryTitles?.contains(it.title) == true
                    }
                )
            }
            .filter { it.group.isNotEmpty() }
            .flatMap { it.group }
        return list
    }

    suspend fun getQuotesImpl(forReminder: Boolean): List<QuoteEntities> {
        val curCategoryList = getCurCategoryList(forReminder)
        return getQuotesForCategories(curCategoryList)
    }

}
