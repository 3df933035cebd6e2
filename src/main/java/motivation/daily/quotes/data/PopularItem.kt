/*
 * Popular quote entry pairing a quote id with an integer weight, both required in JSON.
 */
package motivation.daily.quotes.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PopularItem (
  @Json(name = "quoteId") val quoteId: String,
  @Json(name = "weight") val weight: Int
) {
  override fun toString(): String {
    return "PopularItem(id=$quoteId, w=$weight)"
  }
}
