package app.data.dao

/**
 * Reads of quote_entities, as LocalDb.getQuoteThemeDao() hands it out.
 */
interface QuoteReadQueries
