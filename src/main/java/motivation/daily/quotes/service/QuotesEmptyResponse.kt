/*
 * Status code and message with no payload, each defaulted when absent.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class QuotesEmptyResponse(
    val code: Int = 0,
    val msg: String = ""
)
