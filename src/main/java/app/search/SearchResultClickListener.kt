/*
 * Handles a tap on a search result: it opens the tapped quote, hides the keyboard, then closes the
 * search dialogs.
 */
package app.search

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.ui.ext.navigateByQuote
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.search.SearchDialogFragment

class SearchResultClickListener(private val searchDialogFragment: SearchDialogFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Every adapter item is assumed to be a QuoteEntities; any other type throws
        // ClassCastException.
        val quote = adapter.data[position] as QuoteEntities
        searchDialogFragment.navigateByQuote(quote.id)
        // requireView throws if the fragment has no view, so this must run before the dialog is
        // dismissed.
        val rootLayout = searchDialogFragment.requireView().findViewById<CoordinatorLayout>(R.id.root_view)
        searchDialogFragment.hideKeyboard(rootLayout)
        searchDialogFragment.dismissAllDialogs(searchDialogFragment.parentFragmentManager)
    }
}
