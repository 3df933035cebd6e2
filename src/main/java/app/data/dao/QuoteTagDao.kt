package app.data.dao

import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteTagEntities

/**
 * quote_tags (implemented by QuoteTagDaoImpl, whose SQL matches the schema).
 */
interface QuoteTagDao {

    /**
     * Re-inserting an existing tag row overwrites it instead of failing.
     */
    suspend fun insert(vararg entities: QuoteTagEntities)

    suspend fun delete(vararg entities: QuoteTagEntities)

    /**
     * An empty list gives IN(), which matches nothing.
     */
    suspend fun getQuotesByCategories(categories: List<Category>): List<QuoteEntities>

    suspend fun getFavoriteQuotes(): List<QuoteEntities>

    suspend fun getPopularQuotesByCategories(categories: List<Category>): List<QuoteEntities>
}
