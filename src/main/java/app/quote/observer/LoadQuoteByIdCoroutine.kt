/*
 * Loads one quote by id through the quote DAO's database in a suspending Room call, and posts the
 * first row, or null when none matches, to the view model's current-quote LiveData.
 */
package app.quote.observer

import android.app.Application
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.data.dao.QuoteDaoImpl
import app.data.dao.QuoteEntitiesQueryTask
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.quote.QuoteViewPagerModel

class LoadQuoteByIdCoroutine(private val model: QuoteViewPagerModel, private val id: String?) {
    suspend fun load() {
        val quote: QuoteEntities?
        val dao = LocalDb.getDatabase(model.getApplication<Application>()).getQuoteDao() as QuoteDaoImpl
        val query = RoomSQLiteQuery.acquire("SELECT `quote_entities`.`quote_id` AS `quote_id`, `quote_entities`.`text` AS `text`, `quote_entities`.`author` AS `author`, `quote_entities`.`tags` AS `tags`, `quote_entities`.`created_date` AS `created_date`, `quote_entities`.`read_time` AS `read_time`, `quote_entities`.`__deleted` AS `__deleted` FROM quote_entities WHERE quote_id=?",
                1)
        // SQL never matches quote_id=NULL, so a null id always yields no row and posts null.
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        // false runs the query outside a transaction.
        quote = CoroutinesRoom.execute(dao.__db, false, QuoteEntitiesQueryTask(dao, query)).firstOrNull()
        // postValue lets load run off the main thread.
        model.mutableCurrent.postValue(quote)
    }
}
