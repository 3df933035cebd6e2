/*
 * Closes the search dialog on click, allowing state loss so it still works after state is saved.
 */
package app.search

import android.view.View
import motivation.daily.quotes.ui.search.SearchDialogFragment

class SearchDismissListener(private val searchDialog: SearchDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        searchDialog.dismissAllowingStateLoss()
    }

}
