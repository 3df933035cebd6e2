/*
 * Maps the property to the key enable_first_open; when that key is absent it stays false.
 */
package motivation.daily.quotes.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class PremiumPrompt(
	@Json(name = "enable_first_open") val enableFirstOpen: Boolean = false
)
