/*
 * Handles taps in the share dialog's list. The tapped item's title resource picks a share target,
 * which gets the dialog's context, share message, event name and analytics parameters; after that
 * the dialog is dismissed.
 */
package app.share.dialog

import android.view.View
import app.util.ShareHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.share.ShareDialogFragment

class ShareDialogItemClickListener(val dialogFragment: ShareDialogFragment,
                                   val items: List<ShareDialogFragment.ShareItem>) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items are matched by titleId, so a title without a branch here shares nothing but still
        // closes the dialog.
        when (items[position].titleId) {
            R.string.label_whats_app -> {
                ShareHelper.shareToWhatsApp(dialogFragment.requireContext(), dialogFragment.buildShareMessage(), dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
            }
            R.string.label_facebook -> ShareHelper.shareToFacebook(dialogFragment.requireContext(), dialogFragment.buildShareMessage(), dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
            // Without a shareUri the method returns at once, so nothing is shared and the dialog
            // stays open.
            R.string.label_instagram -> ShareHelper.shareToInstagram(dialogFragment.requireContext(),
                dialogFragment.buildShareMessage(), dialogFragment.shareUri
                ?: return, dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
            R.string.label_messenger -> ShareHelper.shareToMessenger(dialogFragment.requireContext(), dialogFragment.buildShareMessage(), dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
            // Only the Twitter branch builds its message with the true flag.
            R.string.label_twitter -> ShareHelper.shareToTwitter(dialogFragment.requireContext(), dialogFragment.buildShareMessage(
                true), dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
            R.string.label_e_mail -> ShareHelper.shareByEmail(dialogFragment.requireContext(), dialogFragment.buildShareMessage(), dialogFragment.getEventName(), dialogFragment.getAnalyticsParams())
        }
        // Allowing state loss avoids the exception a plain dismiss throws once the fragment's
        // state has been saved.
        dialogFragment.dismissAllowingStateLoss()
    }
}
