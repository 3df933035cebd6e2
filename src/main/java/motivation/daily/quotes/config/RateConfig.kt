/*
 * Holds six numeric settings read from JSON under snake_case keys; a key missing from the input
 * leaves its property at the default written here, such as 2880 for minutes_until_prompt.
 */
package motivation.daily.quotes.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class RateConfig(
	@Json(name = "minutes_until_prompt") val minutesUntilPrompt: Long = 2880,
	@Json(name = "uses_until_prompt") val usesUntilPrompt: Long = 5,
	@Json(name = "events_until_prompt") val eventsUntilPrompt: Long = 4,
	@Json(name = "max_reminds") val maxReminds: Long = 2,
	@Json(name = "days_remind") val daysRemind: Double = 5.0,
	@Json(name = "auto_gp_s") val autoGpSeconds: Long = 3
)
