/*
 * Dismisses the deep-link dialog, then navigates to the tapped list entry parsed as a Uri.
 */
package app.ui.settings.listeners

import android.net.Uri
import android.view.View
import app.ui.ext.navigateSafe
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import motivation.daily.quotes.ui.settings.DeepLinkDialogFragment

class DeepLinkItemClickListener(private val fragment: DeepLinkDialogFragment) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        fragment.dismissAllowingStateLoss()
        // Reads the position from the fragment's own adapter; the entry must be a String, or the
        // cast throws.
        val deepLink = fragment.adapter.data[position] as String
        fragment.navigateSafe(Uri.parse(deepLink))
    }
}
