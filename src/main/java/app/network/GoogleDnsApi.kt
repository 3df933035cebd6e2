/*
 * Declares one suspending Retrofit call that sends a name to the resolve endpoint.
 */
package app.network

import motivation.daily.quotes.service.IpResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleDnsApi {
  @GET("resolve")
  suspend fun resolve(@Query("name") name: String): IpResponse
}
