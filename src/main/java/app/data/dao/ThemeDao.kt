package app.data.dao

import motivation.daily.quotes.data.db.QuoteThemeEntities

/**
 * quote_theme_entities, as LocalDb.getQuoteThemeDao() hands it out.
 */
interface ThemeDao {
    suspend fun deleteAll()
    suspend fun insertAllSync(vararg themes: QuoteThemeEntities)
}
