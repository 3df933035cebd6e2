/*
 * Closes the deep-link dialog on any click, allowing the dismissal even after its state is saved.
 */
package app.ui.settings.listeners

import android.view.View
import motivation.daily.quotes.ui.settings.DeepLinkDialogFragment

class DismissClickListener(private val fragment: DeepLinkDialogFragment) : View.OnClickListener {

    override fun onClick(v: View?) = fragment.dismissAllowingStateLoss()
}
