/*
 * Handles a tap in the favorites list. It reads the tapped quote, closes the open dialogs through
 * the parent fragment manager, then navigates to that quote by its id.
 */
package app.ui.favorite.listeners

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.ui.ext.navigateByQuote
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.favorite.FavoriteDialogFragment

class FavoriteItemClickListener(private val fragment: FavoriteDialogFragment): OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                   v: View, position: Int) {
        // The cast requires every adapter item to be a QuoteEntities; the position indexes the
        // adapter's current data list.
        val quote = adapter.data[position] as QuoteEntities
        fragment.parentFragmentManager.let { parentFragmentManager ->
            fragment.dismissAllDialogs(parentFragmentManager)
            fragment.navigateByQuote(quote.id)
        }
    }
}
