/*
 * Click handler that finishes the web activity, closing the browser screen.
 */
package app.ui.web.listeners

import android.view.View
import motivation.daily.quotes.ui.base.BaseWebActivity

class CloseClickListener(private val activity: BaseWebActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        activity.finish()
    }
}
