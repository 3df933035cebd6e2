package app.data.dao

import motivation.daily.quotes.data.db.QuoteEntities

/**
 * Reads of quote_entities, as LocalDb.getSearchDao() hands it out.
 */
interface QuoteReadQueries {
    /**
     * Quotes not deleted whose text or author matches the FTS4 query (e.g. "life*").
     */
    suspend fun search(query: String): List<QuoteEntities>
}
