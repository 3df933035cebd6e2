/*
 * Declares the Retrofit endpoints of the quote service. The GET calls read the Instagram status,
 * categories, themes and popular quotes, each wrapped in QuotesResponse. The POST calls send
 * free-form map bodies for push events, device registration and a provider token request. Every
 * call is a suspend function, so it must run inside a coroutine.
 */
package app.network

import motivation.daily.quotes.data.InstagramStatus
import motivation.daily.quotes.data.PopularItem
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.service.QuotesEmptyResponse
import motivation.daily.quotes.service.QuotesResponse
import motivation.daily.quotes.service.User
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Stops Kotlin from writing the Map<String, Any> body parameters as wildcard generic types, so
 * Retrofit's converter sees the declared types.
 */
@JvmSuppressWildcards
interface QuotesApi {

  @GET("motivation/social/instagram/changed")
  suspend fun fetchInstagramStatus(): QuotesResponse<InstagramStatus>

  @GET("motivation/data/categories")
  suspend fun fetchCategories(): QuotesResponse<List<QuoteGroupEntities>>

  @GET("motivation/data/themes")
  suspend fun fetchThemes(): QuotesResponse<List<QuoteThemeEntities>>

  @GET("motivation/api/v1/quotes/popular")
  suspend fun fetchPopularItems(): QuotesResponse<List<PopularItem>>

  @POST("push/api/v1/push/app/event")
  suspend fun postPushEvent(
    @Body params: Map<String, Any>
  ): QuotesEmptyResponse

  @POST("device/api/v1/devices")
  suspend fun registerDevice(@Body params: Map<String, Any>): QuotesEmptyResponse

  /**
   * Unlike the other POSTs, this one returns a User payload rather than an empty response.
   */
  @POST("auth/api/v1/tokens/provider/secret")
  suspend fun requestProviderToken(@Body params: Map<String, Any>): QuotesResponse<User>
}
