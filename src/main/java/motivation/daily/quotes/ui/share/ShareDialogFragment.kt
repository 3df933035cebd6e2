/*
 * Shows a bottom sheet for sharing either a quote or the app, depending on the "is_share_app"
 * argument. onViewCreated reads the arguments and builds shareUri when both a theme and a quote
 * are present. It then fills the grid of share targets and, in quote mode only, relabels the email
 * and copy buttons. onClick sends the three fixed buttons to ShareHelper with the text from
 * buildShareMessage, plus getEventName and getAnalyticsParams, then dismisses. Grid taps go to
 * ShareDialogItemClickListener, which gets this fragment and the same item list.
 */
package motivation.daily.quotes.ui.share

import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.share.dialog.ShareDialogItemClickListener
import app.util.ShareHelper
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ui.base.BaseBottomSheetDialogFragment
import motivation.daily.quotes.ui.views.WrapGridLayoutManager
import app.util.AppUtils

class ShareDialogFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Holds a string resource for the label and a drawable resource for the icon; ShareAdapter
     * binds both to each grid cell.
     */
    data class ShareItem constructor(var titleId: Int, var drawableId: Int)

    /**
     * The order of this list is the order shown in the grid in quote mode.
     */
    private val quoteShareItems = listOf(
        ShareItem(R.string.label_whats_app, R.drawable.ic_whatsapp),
        ShareItem(R.string.label_facebook, R.drawable.ic_facebook),
        ShareItem(R.string.label_instagram, R.drawable.ic_instagram),
        ShareItem(R.string.label_messenger, R.drawable.ic_messenger),
        ShareItem(R.string.label_twitter, R.drawable.ic_twitter),
        ShareItem(R.string.label_e_mail, R.drawable.ic_mail)
    )

    // Instagram shares the quote's image, so app mode has no Instagram item
    private val appShareItems = quoteShareItems.filter { it.titleId != R.string.label_instagram }

    /**
     * These four fields keep their defaults (null or false) until onViewCreated reads the
     * arguments, and getEventName, getAnalyticsParams and buildShareMessage all read them.
     */
    private var quote: QuoteEntities? = null
    private var isRandom = false
    private var theme: QuoteThemeEntities? = null
    private var isShareApp = false
    /**
     * Stays null unless both theme and quote arguments are present; in quote mode the image button
     * then does nothing.
     */
    var shareUri: Uri? = null

    override fun getLayoutId(): Int = R.layout.share_dialog_layout

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.run {
            quote = getParcelable("quote")
            theme = getParcelable("theme")
            isRandom = getBoolean("is_random")
            isShareApp = getBoolean("is_share_app")
            val selectedTheme = theme
            val selectedQuote = quote
            if (selectedTheme != null && selectedQuote != null) {
                shareUri = AppUtils.buildShareUri(requireContext(), selectedTheme, selectedQuote)
            }
        }
        // The same list is given to the adapter and to the click listener, so grid positions line
        // up with items.
        val items = if (isShareApp) appShareItems else quoteShareItems
        val adapter = ShareAdapter(items)
        // The recycler view is looked up through getView() and kept in the view cache
        val cache = viewCache ?: SparseArray<View>().also { viewCache = it }
        var recyclerView: View? = cache.get(R.id.recycler_view)
        if (recyclerView == null) {
            val root = getView()
            if (root != null) {
                recyclerView = root.findViewById(R.id.recycler_view)
                cache.put(R.id.recycler_view, recyclerView)
            }
        }
        (recyclerView as RecyclerView).run {
            this.adapter = adapter
            adapter.setOnItemClickListener(
                ShareDialogItemClickListener(
                    this@ShareDialogFragment,
                    items
                )
            )
        }
        // The span count comes from resources, so it can differ by configuration qualifiers.
        val spanCount = resources.getInteger(R.integer.share_item_span_count)
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            WrapGridLayoutManager(view.context, spanCount)

        view.findViewById<TextView>(R.id.copy_link).setOnClickListener(this)
        view.findViewById<TextView>(R.id.more).setOnClickListener(this)
        view.findViewById<TextView>(R.id.share_email).setOnClickListener(this)
        // App mode keeps the layout's labels and icons; quote mode turns share_email into a
        // save-image button and copy_link into copy-quote.
        if (isShareApp) {
            return
        }
        view.findViewById<TextView>(R.id.share_email).run {
            text = getString(R.string.share_image)
        }
        view.findViewById<TextView>(R.id.copy_link).run {
            text = getString(R.string.share_copy_quote)
        }
        view.findViewById<TextView>(R.id.share_email)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_share_image, 0, 0)
        view.findViewById<TextView>(R.id.copy_link)
            .setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_copy_quote, 0, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views of a destroyed hierarchy from being returned after the
        // view is recreated.
        viewCache?.clear()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.copy_link -> {
                ShareHelper.copyText(
                    requireContext(),
                    buildShareMessage(),
                    getEventName(),
                    getAnalyticsParams()
                )
            }
            R.id.more -> {
                ShareHelper.shareMore(
                    requireContext(),
                    buildShareMessage(),
                    getEventName(),
                    getAnalyticsParams()
                )
            }
            R.id.share_email -> {
                if (isShareApp) {
                    ShareHelper.shareByEmail(
                        requireContext(),
                        buildShareMessage(),
                        getEventName(),
                        getAnalyticsParams()
                    )
                } else {
                    // `?: return` leaves onClick before dismiss(), so with no URI the sheet stays
                    // open.
                    ShareHelper.saveImage(
                        requireContext(),
                        shareUri ?: return,
                        getEventName(),
                        getAnalyticsParams()
                    )
                }
            }
        }
        // Reached for every click that does not return early, including ids not matched above.
        dismiss()

    }

    fun getEventName(): String {
        return if (isShareApp) {
            "clk_share_app_"
        } else {
            "clk_share_"
        }
    }

    /**
     * For example, quote id 42 with theme bgName "bg_3" gives "42,bg_3", and a random quote gives
     * "42,random"; app mode gives an empty string.
     */
    fun getAnalyticsParams(): String {
        if (isShareApp) {
            return ""
        }
        return "${quote?.id},${if (isRandom) "random" else theme?.bgName}"
    }

    /**
     * Both flags default to false. onClick passes neither; of the grid items only Twitter sets
     * followInstagram.
     */
    fun buildShareMessage(
        followInstagram: Boolean = false,
        followInstagramReward: Boolean = false
    ): String {
        // Picks app_link in app mode and web_link otherwise; the link is the last format argument
        // in every branch.
        val link = requireContext().getString(
            if (isShareApp) {
                R.string.app_link
            } else {
                R.string.web_link
            }
        )
        if (isShareApp) {
            return getString(R.string.share_app_message, link)
        }
        if (isShareApp) {
            return getString(R.string.share_app_message, link)
        }
        val quote = this.quote
        // getString formats a null argument as "null", so each branch strips any "-null \n" text
        // that a missing author or text leaves in the message.
        return if (followInstagram) {
            // This inner return exits buildShareMessage directly with the follow-Instagram
            // message.
            return getString(
                R.string.share_msg_follow_instagram,
                quote?.text, quote?.author, getString(R.string.follow_me), link
            )
                .replace("-null \n", "")
        } else if (followInstagramReward) {
            getString(
                R.string.share_msg_follow_instagram_reward,
                quote?.text, quote?.author, getString(R.string.instagram), link
            ).replace("-null \n", "")
        } else {
            getString(
                R.string.share_msg_default,
                quote?.text,
                quote?.author,
                link
            ).replace(
                "-null \n",
                ""
            )
        }

    }

    private inner class ShareAdapter(items: List<ShareItem>) :
        BaseQuickAdapter<ShareItem, BaseViewHolder>(R.layout.share_item, items.toMutableList()) {
        /**
         * Called per row; the label and icon come straight from the item's resource ids.
         */
        override fun convert(holder: BaseViewHolder, item: ShareItem) {
            holder.getView<TextView>(R.id.name).setText(item.titleId)
            holder.getView<ImageView>(R.id.image)
                .setImageResource(item.drawableId)
        }

    }

    /**
     * Maps view ids to views found under getView(); onViewCreated fills it and onDestroyView
     * empties it.
     */
    private var viewCache: SparseArray<View>? = null

}
