/*
 * Once the status says the user is entitled to premium, this records the premium_user flag in
 * preferences, disables the premium slide's popular card and sets its text to the premium label.
 */
package app.premium.observers

import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.PremiumStatus
import app.config.AppPrefs
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.SlidePremiumFragment

class PremiumStatusObserver(
    val fragment: SlidePremiumFragment
) : Observer<PremiumStatus?> {
    override fun onChanged(status: PremiumStatus?) {
        // A null or non-entitled status returns early, so nothing here ever re-enables the card.
        if (status?.entitled != true) {
            return
        }

        // The flag is written only when it is not already set, so repeated emissions cause a
        // single write.
        if (!AppPrefs.getBoolean2("premium_user", false)) AppPrefs.setBoolean(
            "premium_user", true)

        fragment.requireView()
            .findViewById<MaterialCardView>(R.id.popular_sku_card_view)
            .also { chosen ->
                chosen.isEnabled = false
            }
        fragment.requireView().findViewById<TextView>(R.id.popular_sku_text_view)
            .also { tv ->
                tv.text = fragment.getString(R.string.premium)
            }
    }

}
