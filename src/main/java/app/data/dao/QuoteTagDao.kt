package app.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteTagEntities

@Dao
interface QuoteTagDao {

    @Delete
    suspend fun deleteTags(vararg tags: QuoteTagEntities)

    /**
     * Re-inserting an existing tag row overwrites it instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTags(vararg tags: QuoteTagEntities)

    /**
     * An empty list would produce IN () in SQL, so it means no filter: every quote with at least
     * one tag.
     */
    suspend fun getQuotesByCategories(categories: List<Category>) =
        if (categories.isEmpty()) getAllQuotes()
        else getQuotesForCategories(categories)

    @Query("SELECT * FROM quote_entities WHERE id IN (SELECT quote_id FROM quote_tag_entities)")
    suspend fun getAllQuotes(): List<QuoteEntities>

    @Query("SELECT * FROM quote_entities WHERE id IN (SELECT quote_id FROM quote_tag_entities WHERE categoryId IN (:categories))")
    suspend fun getQuotesForCategories(categories: List<Category>): List<QuoteEntities>
}
