package app.ui.settings.listeners

import android.net.Uri
import android.view.View
import app.ext.navigateSafeByUri
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.ui.settings.DeepLinkDialogFragment
import adapter.listener.b

class DeepLinkItemClickListener(private val fragment: DeepLinkDialogFragment) : b {

    override fun a(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // Dismissal allows state loss, so a click after state is saved won't throw.
        fragment.dismissAllowingStateLoss()
        // Adapter items must be Strings holding a URI.
        val deepLink = fragment.adapter.data[position] as String
        navigateSafeByUri(fragment, Uri.parse(deepLink))
    }
}
