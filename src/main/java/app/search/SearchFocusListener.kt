/*
 * Forces the soft keyboard open whenever the watched view gains focus; losing focus does nothing.
 */
package app.search

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import motivation.daily.quotes.ui.search.SearchDialogFragment

class SearchFocusListener(private val searchDialogFragment: SearchDialogFragment) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // Targets the view that actually holds focus inside v, which may be a descendant.
            v.findFocus().let {
                val imm = it.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(it, InputMethodManager.SHOW_FORCED)
            }
        }
    }
}
