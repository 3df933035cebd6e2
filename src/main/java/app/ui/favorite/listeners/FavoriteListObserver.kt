/*
 * Switches the favorites dialog between its empty and content states as the observed favorites
 * list changes, and hands non-empty lists to the adapter.
 */
package app.ui.favorite.listeners

import androidx.lifecycle.Observer
import com.kennyc.view.MultiStateView
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.favorite.FavoriteDialogFragment

class FavoriteListObserver<T>(private val fragment: FavoriteDialogFragment): Observer<T> {

    override fun onChanged(t: T) {
        @Suppress("UNCHECKED_CAST")
        (t as List<QuoteEntities>).let { favList ->
            if (favList.isEmpty()) {
                // An empty list only changes the view state, so the adapter keeps whatever items
                // it held before.
                fragment.requireView().findViewById<MultiStateView>(R.id.multi_state_view)
                    .viewState = MultiStateView.ViewState.EMPTY
            } else {
                fragment.requireView().findViewById<MultiStateView>(R.id.multi_state_view)
                    .viewState = MultiStateView.ViewState.CONTENT
                // setList receives a mutable copy, so the adapter never shares the observed list.
                fragment.adapter.setList(favList.toMutableList())
            }
        }

    }
}
