/*
 * Logs the app rater's answer: the positive button logs a positive click, and any other button
 * value logs a negative one.
 */
package app.main.listeners

import android.content.DialogInterface
import app.Analytics
import app.feedback.CallbackHolder

class AppRaterListener : CallbackHolder.IntCallback {
    override fun onValue(value: Int) {
        Analytics.logEvent(when (value) {
            DialogInterface.BUTTON_POSITIVE -> "app_rater_pos_clk"
            else -> "app_rater_neg_clk"
        })
    }

}
