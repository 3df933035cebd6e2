package app.data.dao

/**
 * quote_popular, as LocalDb.getPopularDao() hands it out.
 */
interface PopularQuoteQueries {
    suspend fun clear()
    suspend fun insertAll(vararg quotes: PopularEntity)
}
