package app.data.dao

import motivation.daily.quotes.data.db.QuoteEntities

/**
 * quote_entities, as LocalDb.getQuoteDao() hands it out.
 */
interface QuoteQueries {
    suspend fun clearReadTime()
    suspend fun insert(vararg quotes: QuoteEntities)
}
