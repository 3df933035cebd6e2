/*
 * Describes premium product identifiers read from JSON; prefix, discount_product and popular have
 * no defaults and are required, while a missing products list becomes empty.
 */
package motivation.daily.quotes.config

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class PremiumProducts(
    @Json(name = "prefix") val prefix: String,
    @Json(name = "products") val products: List<String> = emptyList(),
    @Json(name = "discount_product") val discountProduct: String,
    @Json(name = "popular") val popular: String
)
