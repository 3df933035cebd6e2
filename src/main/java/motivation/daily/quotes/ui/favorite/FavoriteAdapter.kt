/*
 * Shows each favorite quote in an item_favorite row. The quote text and author go into their
 * TextViews, and a separator bar takes one of two theme colors depending on whether the item's
 * position in the adapter's data is even or odd.
 */
package motivation.daily.quotes.ui.favorite

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities

class FavoriteAdapter :
    BaseQuickAdapter<QuoteEntities, BaseViewHolder>(R.layout.item_favorite) {

    override fun convert(holder: BaseViewHolder, item: QuoteEntities) {
        holder.setText(R.id.content, item.text)
        val authorView = holder.getView<TextView>(R.id.author)
        authorView.text = item.author
        // A null or empty author hides the author view instead of leaving a blank line.
        authorView.visibility = if (item.author.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Even and odd rows get different separator colors from the theme
        val color = when (data.indexOf(item) % 2 == 0) {
            // The position comes from data.indexOf(item), so an item equal to an earlier one uses
            // that earlier index; indexes 0, 2, 4 get text_3_colors and 1, 3, 5 get colorPrimary.
            true -> holder.itemView.context.obtainStyledAttributes(null, intArrayOf(R.attr.text_3_colors)).let {
                try {
                    // Magenta is used only when the attribute has no color, and finally recycles
                    // the TypedArray even if getColor throws.
                    it.getColor(0, Color.MAGENTA)
                } finally {
                    it.recycle()
                }
            }
            else -> holder.itemView.context.obtainStyledAttributes(null, intArrayOf(R.attr.colorPrimary)).let {
                try {
                    it.getColor(0, Color.MAGENTA)
                } finally {
                    it.recycle()
                }
            }
        }
        holder.getView<View>(R.id.context_separator).setBackgroundColor(color)
    }
}
