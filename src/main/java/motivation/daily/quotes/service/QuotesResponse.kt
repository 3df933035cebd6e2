/*
 * A generic envelope holding a status code, a message and a nullable payload of type R.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuotesResponse<R>(
    val code: Int = 0,
    val msg: String = "",
    val data: R?
)
