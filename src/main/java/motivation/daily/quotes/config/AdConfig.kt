/*
 * Holds ad settings parsed from snake_case JSON keys; missing keys default to a null ID, 20
 * refresh seconds and 3 free minutes.
 */
package motivation.daily.quotes.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AdConfig(
    @Json(name = "mopub_id") var mopubId: String? = null,
    @Json(name = "native_refresh_s") val nativeRefreshSeconds: Long = 20,
    @Json(name = "free_m") val freeMinutes: Long = 3
)
