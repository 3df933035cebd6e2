/*
 * Passes each newly checked radio button id straight to the theme adapter's updateSelection.
 */
package app.quote.observer

import android.widget.RadioGroup
import motivation.daily.quotes.ui.quote.QuoteThemeAdapter

class ThemeRadioListener(private val adapter: QuoteThemeAdapter) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        adapter.updateSelection(checkedId)
    }
}
