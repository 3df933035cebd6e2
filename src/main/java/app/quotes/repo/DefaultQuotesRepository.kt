/*
 * Implements QuotesRepository on top of QuotesApi. The popular-item, group and theme fetches
 * return the API's QuotesResponse unchanged, so callers check its code themselves.
 * getInstagramStatus runs its call on ioDispatcher, which defaults to Dispatchers.IO. It turns the
 * response into a Result and posts that to a fresh LiveData.
 */
package app.quotes.repo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.network.QuotesApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import motivation.daily.quotes.data.InstagramStatus
import motivation.daily.quotes.data.PopularItem
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.service.QuotesResponse
import timber.log.Timber

class DefaultQuotesRepository(
    val api: QuotesApi,
    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : QuotesRepository {
    override suspend fun fetchPopularItems(): QuotesResponse<List<PopularItem>> {
        return api.fetchPopularItems()
    }

    override suspend fun getInstagramStatus(): LiveData<Result<InstagramStatus>> {
        val result = MutableLiveData<Result<InstagramStatus>>()
        // withContext suspends until the block ends, so a value is already posted when the
        // LiveData is returned. Exceptions from the API call are not caught and reach the caller.
        withContext(ioDispatcher) {
            val response = api.fetchInstagramStatus()
            val data = response.data
            // A nonzero code and a missing payload are both reported as the same failure.
            if (response.code != 0 || data == null) {
                Timber.d("[get:instagram] Server api returned error. result: $response")
                result.postValue(Result.failure(Exception("Failed to get instagram status.")))
                // Leaves only the withContext block, which skips the success post.
                return@withContext
            }
            result.postValue(Result.success(data))
        }
        return result
    }

    override suspend fun fetchQuoteGroups(): QuotesResponse<List<QuoteGroupEntities>> {
        return api.fetchCategories()
    }

    override suspend fun fetchQuoteThemes(): QuotesResponse<List<QuoteThemeEntities>> {
        return api.fetchThemes()
    }
}
