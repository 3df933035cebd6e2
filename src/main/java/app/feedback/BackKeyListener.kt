/*
 * Dismisses the rate-us dialog when the back key is released and consumes that event; other keys
 * pass through unhandled.
 */
package app.feedback

import android.content.DialogInterface
import motivation.daily.quotes.ui.rate.RateUsFragment

class BackKeyListener(private val rateUsFragment: RateUsFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: android.view.KeyEvent): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // The back key's ACTION_DOWN falls through and returns false, so only the release
            // dismisses the dialog.
            if (event.action == android.view.KeyEvent.ACTION_UP) {
                RateUsFragment.dismissRateDialog(rateUsFragment, false)
                return true
            }
        }
        return false
    }
}
