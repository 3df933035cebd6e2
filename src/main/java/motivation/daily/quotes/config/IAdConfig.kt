/*
 * Holds a second group of ad settings parsed from snake_case JSON; missing keys default to
 * disabled, a null ID, 1800 expire seconds, 5 reload seconds and 60 free minutes.
 */
package motivation.daily.quotes.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class IAdConfig(
    @Json(name = "enable") var enable: Boolean = false,
    @Json(name = "mopub_id") var mopubId: String? = null,
    @Json(name = "expire_s") val expireSeconds: Long = 1800L,
    @Json(name = "reload_s") val reloadSeconds: Long = 5,
    @Json(name = "free_m") val freeMinutes: Long = 60
)
