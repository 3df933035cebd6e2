package app.quote.observer

import motivation.daily.quotes.data.db.QuoteGroupEntities

class QuoteListItem(
    val group: QuoteGroupEntities? = null,
    val label: String? = null,
    val isHeader: Boolean = false,
    val isFooter: Boolean = false
) : z.a.a.a.a.f.a {

    /**
     * Header wins over footer, and footer wins over label. An item with none of them returns -99.
     */
    override fun a(): Int {
        return when {
            isHeader -> -97
            isFooter -> -98
            label != null -> -100
            else -> -99
        }
    }
}
