package app.quote.observer

import motivation.daily.quotes.data.db.QuoteEntities

/**
 * Every field has a default, so each row sets only what its kind needs.
 */
data class QuoteMultiType(val quote: QuoteEntities? = null,
                          val premium: Boolean = false,
                          val isNativeAd: Boolean = false,
                          val followInstagram: Boolean = false) {
    // The premium and ad pages, which go once the user is premium.
    val isActive get() = premium || isNativeAd
}
