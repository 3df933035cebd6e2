package app.quote.observer

import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.data.db.ThemeFont

class QuoteThemeItem(val entities: QuoteThemeEntities? = null,
                     val font: ThemeFont ? = null,
                     val premium: Boolean = false,
                     flag: Boolean = false) : z.a.a.a.a.f.b {

    override fun a(): Int {
        // Premium takes precedence over entities, and entities over font; an item with none of
        // them returns -98.
        val type = if (premium) {
            -99
        } else if (entities != null) {
            -97
        } else if (font != null) {
            -96
        } else {
            -98
        }

        return type
    }
}
