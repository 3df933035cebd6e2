package app.data.dao

import motivation.daily.quotes.data.db.QuoteGroupEntities

/**
 * quote_group_entities, as LocalDb.getQuoteGroupDao() hands it out.
 */
interface QuoteGroupQueries {
    suspend fun clear()
    suspend fun insertAll(vararg groups: QuoteGroupEntities)
}
