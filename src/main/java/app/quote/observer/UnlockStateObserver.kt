/*
 * Reacts to purchase results inside the theme dialog by hiding the unlock button when the result
 * is OK and showing it otherwise. If a tap on a premium theme left hasPendingChanges set, an OK
 * result selects the first theme from the view model and saves it.
 */
package app.quote.observer

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment

class UnlockStateObserver<T>(private val fragment: QuoteThemeDialogFragment) :
    Observer<T> {
    override fun onChanged(value: T) {
        val state = value as PurchaseResult
        val buttonView = fragment
            .requireView()
            .findViewById<TextView>(R.id.unlock_all)
        buttonView.visibility = if (state == PurchaseResult.OK) {
            View.INVISIBLE
        } else View.VISIBLE

        if (fragment.hasPendingChanges && state == PurchaseResult.OK) {
            fragment.adapter.selectedEntity =
                fragment.quoteViewModel.themes.value?.firstOrNull()
            fragment.adapter.notifyDataSetChanged()

            fragment.saveThemeAndDismiss()
        }
    }
}
