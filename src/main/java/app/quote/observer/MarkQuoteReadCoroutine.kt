/*
 * Marks a quote as read by inserting a copy stamped with the current time into the local database.
 * The passed object keeps its old readTime, and callers must be in a coroutine.
 */
package app.quote.observer

import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import app.util.AppUtils

suspend fun markQuoteRead(quote: QuoteEntities) {
    LocalDb.getDatabase(AppUtils.getAppContext())
        .getQuoteDao()
        .insert(
            quote.copy(
                readTime = System.currentTimeMillis()
            )
        )
}
