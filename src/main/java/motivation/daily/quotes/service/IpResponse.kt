/*
 * Wraps an optional list of Answer records, which is null when the key is absent.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IpResponse(
    @Json(name = "Answer")
    val answer: List<Answer>? = null
)
