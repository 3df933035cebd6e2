package motivation.daily.quotes.ui.rate

import android.view.View

/**
 * Close (kind 2 on the rating view, 0 on the feedback view) and "later" (kind 1): each leaves the
 * dialog to remind later.
 */
class RateUsClickListener(private val kind: Int, private val fragment: RateUsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = RateUsFragment.dismissRateDialog(fragment, false)
}
