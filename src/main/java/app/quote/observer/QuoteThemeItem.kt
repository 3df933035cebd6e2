/*
 * Wraps a theme or font for a sectioned theme list and derives its row type from which fields are
 * set.
 */
package app.quote.observer

import com.chad.library.adapter.base.entity.SectionEntity
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.data.db.ThemeFont

class QuoteThemeItem(val entities: QuoteThemeEntities? = null,
                     val font: ThemeFont ? = null,
                     val premium: Boolean = false,
                     flag: Boolean = false) : SectionEntity {

    // The premium item (type -99) is the section header.
    override val isHeader get() = premium

    override val itemType: Int get() {
        // premium wins first, then entities, then font: an item with both a theme and a font gets
        // -97, and one with nothing set gets -98.
        val type = if (premium) {
            SectionEntity.HEADER_TYPE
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
