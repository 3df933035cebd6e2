/*
 * Builds the group dialog's flat item list from an observed list of quote groups, then scrolls to
 * the group named by the fragment's category argument. The list starts with one header; the first
 * group follows unlabeled, and each later group comes as a label item then a group item. Favorites
 * are read from the view model's current value during the build.
 */
package app.quote.observer

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.ext.dip
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment

class GroupListObserver<T>(private val fragment: QuoteGroupDialogFragment) : Observer<T> {
    override fun onChanged(result: T) {
        val groups = result as List<QuoteGroupEntities>
        val list = mutableListOf<QuoteListItem>()
        list.add(QuoteListItem(isHeader = true))
        groups.forEachIndexed { i, group ->
            if (i == 0) {
                val model = fragment.favoriteViewModel
                // Starts true, so a favorites value that is still null also counts as empty and
                // hides favorite entries.
                var listEmpty = true
                model.favorites.value?.let {
                    listEmpty = it.isEmpty()
                }
                // Hide the favorite category while there are no favorite quotes
                val quotes = group.group.filter {
                    !(it.tags.contains("favorite") && listEmpty)
                }
                val filteredGroup = group.copy(group = quotes)
                list.add(QuoteListItem(group = filteredGroup))
            } else {
                list.add(QuoteListItem(label = group.title))
                list.add(QuoteListItem(group = group))
            }
        }
        fragment.adapter.setList(list)
        val category = fragment.arguments?.getString("category")
        if (category.isNullOrEmpty()) {
            return
        }
        // Scroll to the group that holds the requested category
        val scrollTo = list.indexOfFirst {
            it.group?.group?.any {
                it.title == category
            } ?: false
        }
        (fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)).layoutManager?.apply {
            if (this is LinearLayoutManager) {
                val margin = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).context.dip(156)
                scrollToPositionWithOffset(if (scrollTo >= 0) scrollTo else 0, margin)
            }
        }

    }
}
