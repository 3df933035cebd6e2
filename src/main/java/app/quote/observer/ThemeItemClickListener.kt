/*
 * Handles a tap on an item in the theme dialog's list, where each item holds either a background
 * theme or a font. Every tap on a theme or font is logged to Analytics with its value and a
 * premium flag of "1" or "0". If a non-premium user taps a premium-only theme, hasPendingChanges
 * stays set and the purchase screen opens, so UnlockStateObserver can apply a theme after
 * purchase. Any other choice is stored on the adapter, redrawn and saved through
 * saveThemeAndDismiss.
 */
package app.quote.observer

import android.view.View
import androidx.core.os.bundleOf
import app.Analytics
import app.config.AppPrefs
import app.ui.ext.navigateSafe
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment

class ThemeItemClickListener(private val fragment: QuoteThemeDialogFragment) :
    OnItemClickListener {
    override fun onItemClick(
        adapter: BaseQuickAdapter<Any, BaseViewHolder>,
        view: View,
        position: Int
    ) {
        // The item is read from fragment.adapter rather than from the adapter argument, with
        // position as the index into its data.
        val item = fragment.adapter.data[position]
        // Cleared on every tap so that only a blocked premium choice marks a change as waiting for
        // purchase.
        fragment.hasPendingChanges = false

        // theme entities
        var entities = item.entities
        if (entities != null) {
            val bgValue = entities.bgName
            Analytics.logEvent(
                "clk_themes_tag",
                bgValue,
                if (AppPrefs.getBoolean2("premium_user", false)) "1" else "0"
            )
            if (entities.isOnlyRequirePremium && AppPrefs.getBoolean2("premium_user", false).not()) {
                fragment.hasPendingChanges = true
                fragment.navigateSafe(
                    R.id.openPurchaseFragment,
                    bundleOf("key_from" to "themes")
                )
            } else {
                fragment.adapter.selectedEntity = entities
                fragment.adapter.notifyDataSetChanged()
                fragment.saveThemeAndDismiss()
            }
            // Returning here stops theme taps from reaching the font branch. An item with neither
            // a theme nor a font, such as the premium header, only resets hasPendingChanges.
            return
        }

        // font path
        val font = item.font
        if (font != null) {
            val fontValue = font.fontPath
            Analytics.logEvent(
                "clk_fonts_tag",
                fontValue,
                if (AppPrefs.getBoolean2("premium_user", false)) "1" else "0"
            )
            fragment.adapter.selectedFontPath = font.fontPath
            fragment.adapter.notifyDataSetChanged()
            fragment.saveThemeAndDismiss()
        }
    }
}
