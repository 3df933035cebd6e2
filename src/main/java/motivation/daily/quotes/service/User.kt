package motivation.daily.quotes.service

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The signed-in user that the server issues; the token goes out with every request.
 */
@JsonClass(generateAdapter = true)
data class User(
    @Json(name = "userId") val userId: String? = null,
    @Json(name = "token") val token: String? = null
)
