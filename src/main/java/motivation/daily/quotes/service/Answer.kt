/*
 * Holds one record of four optional fields, each null when its key is missing; the JSON key TTL
 * fills ttl.
 */
package motivation.daily.quotes.service

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Answer(
    @Json(name = "name")
    val name: String? = null,

    @Json(name = "type")
    val type: Int? = null,

    @Json(name = "TTL")
    val ttl: Int? = null,

    @Json(name = "data")
    val data: String? = null
)
