/*
 * List row for a multi-type adapter, carrying an optional quote group or label plus header and
 * footer flags that pick the row type.
 */
package app.quote.observer

import com.chad.library.adapter.base.entity.MultiItemEntity
import motivation.daily.quotes.data.db.QuoteGroupEntities

class QuoteListItem(
    val group: QuoteGroupEntities? = null,
    val label: String? = null,
    val isHeader: Boolean = false,
    val isFooter: Boolean = false
) : MultiItemEntity {

    /**
     * Flags take priority over content: header gives -97, footer -98, a labelled row -100 and
     * anything else -99; a header that also has a label still reports -97.
     */
    override val itemType: Int
        get() = when {
            isHeader -> -97
            isFooter -> -98
            label != null -> -100
            else -> -99
        }
}
