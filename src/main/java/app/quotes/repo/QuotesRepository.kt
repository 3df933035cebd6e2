/*
 * Sets out the quotes data source. Three suspend calls return the raw QuotesResponse wrapper for
 * the caller to check. getInstagramStatus instead reports success or failure as a Result inside
 * LiveData.
 */
package app.quotes.repo

import androidx.lifecycle.LiveData
import motivation.daily.quotes.data.InstagramStatus
import motivation.daily.quotes.data.PopularItem
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.service.QuotesResponse

interface QuotesRepository {
    suspend fun fetchPopularItems(): QuotesResponse<List<PopularItem>>
    suspend fun getInstagramStatus(): LiveData<Result<InstagramStatus>>
    suspend fun fetchQuoteGroups(): QuotesResponse<List<QuoteGroupEntities>>
    suspend fun fetchQuoteThemes(): QuotesResponse<List<QuoteThemeEntities>>
}
