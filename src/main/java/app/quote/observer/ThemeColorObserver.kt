/*
 * Sets the guide text's color from each non-null theme the fragment observes and ignores null;
 * requireView throws unless the fragment has a view, so it must only fire while one exists.
 */
package app.quote.observer

import android.widget.TextView
import androidx.lifecycle.Observer
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

class ThemeColorObserver<T>(private val fragment: QuoteGuideFragment) : Observer<T> {
    override fun onChanged(result: T) {
        val entities = result as QuoteThemeEntities?
        entities?.let {
            val color = it.getFontColor(fragment.requireContext())
            (fragment.requireView().findViewById<TextView>(R.id.text)).setTextColor(color)
        }
    }
}
