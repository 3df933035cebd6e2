package app.data.dao

/**
 * quote_popular, as LocalDb.getQuoteTagDao() hands it out.
 */
interface PopularQuoteQueries {
    suspend fun clear()
    suspend fun insertAll(vararg quotes: PopularEntity)
}
