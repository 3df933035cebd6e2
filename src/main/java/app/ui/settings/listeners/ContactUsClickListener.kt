/*
 * Turns a choice in a two-item contact dialog into a feedback email flow: the chosen subject
 * string builds a FeedbackEmailSender, PurchaseSkuLookup receives that sender before
 * getPurchaseSku is called, and an analytics event records the choice.
 */
package app.ui.settings.listeners

import android.content.Context
import android.content.DialogInterface
import app.Analytics
import app.feedback.FeedbackEmailSender
import app.feedback.PurchaseSkuLookup
import kotlinx.coroutines.GlobalScope
import motivation.daily.quotes.R

class ContactUsClickListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Index 0 is an issue report and 1 a feature request; any other index only dismisses the
        // dialog.
        when (which) {
            0 -> {
                val sender = FeedbackEmailSender(context.getString(R.string.report_feedback), context, null)
                PurchaseSkuLookup(GlobalScope, context, sender).getPurchaseSku()
                Analytics.logEvent("clk_contact_us_issue")
            }
            1 -> {
                val sender = FeedbackEmailSender(context.getString(R.string.request_a_feature), context, null)
                PurchaseSkuLookup(GlobalScope, context, sender).getPurchaseSku()
                Analytics.logEvent("clk_contact_us_feature")
            }
        }
        dialog.dismiss()
    }
}
