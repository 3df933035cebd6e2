/*
 * Click handler that dismisses the favorites dialog, allowing state loss so that it does not throw
 * after the state has been saved.
 */
package app.ui.favorite.listeners

import android.view.View
import motivation.daily.quotes.ui.favorite.FavoriteDialogFragment

class DismissClickListener(private val fragment: FavoriteDialogFragment): View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.dismissAllowingStateLoss()
    }
}
