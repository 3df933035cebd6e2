/*
 * Hides the unlock-all text once a purchase result is OK and shows it for any other result, null
 * included; INVISIBLE keeps its layout space.
 */
package app.quote.observer

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import app.billing.repository.PurchaseResult
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment

class UnlockAllObserver<T> (private val fragment: QuoteGroupDialogFragment) : Observer<T> {
    override fun onChanged(result: T) {
        val r = result as PurchaseResult?
        fragment.requireView().findViewById<TextView>(R.id.unlock_all).apply {
            visibility = if (r == PurchaseResult.OK) View.INVISIBLE else View.VISIBLE
        }
        if (r == PurchaseResult.OK) {
            // Rebinds every row after a successful purchase.
            fragment.adapter.notifyDataSetChanged()
        }
    }
}
