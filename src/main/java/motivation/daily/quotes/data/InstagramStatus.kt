/*
 * Moshi-serializable flag read from a JSON "changed" field, false when absent.
 */
package motivation.daily.quotes.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InstagramStatus (
    @Json(name = "changed") val changed: Boolean = false
)
