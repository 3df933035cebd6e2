/*
 * Handles clicks on a category item view. It ignores clicks while the row has no adapter position
 * and clicks on the only selected category. It toggles the status icon's selected state only when
 * statusEnabled is false, then forwards the click to the adapter's item-child click listener.
 */
package app.quote.observer

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.ui.quote.QuoteGroupAdapter
import motivation.daily.quotes.ui.views.AutoLineLayout

class CategoryClickListener(
    private val category: Category,
    private val statusEnabled: Boolean,
    private val statusView: ImageView,
    private val groupAdapter: QuoteGroupAdapter,
    private val viewHolder: BaseViewHolder,
    flexboxLayout: AutoLineLayout
) : View.OnClickListener {

    override fun onClick(v: View) {
        val position = viewHolder.adapterPosition
        // NO_POSITION means the holder is not bound to a current item, so nothing is toggled or
        // forwarded.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // The last selected category cannot be deselected.
        groupAdapter.selectedTitles?.let { selectedTitles ->
            if (selectedTitles.size == 1 && selectedTitles.contains(category.title)) {
                return
            }
        }
        if (!statusEnabled) {
            statusView.isSelected = !statusView.isSelected
        }
        // If the adapter has no child click listener set, nothing more happens.
        groupAdapter.getOnItemChildClickListener()?.onItemChildClick(groupAdapter, v, position)
    }
}
