/*
 * Handles premium status for the discount slide. An entitled status sets the premium_user
 * preference, disables the subscribe card and replaces the card's label with the premium text.
 */
package app.premium.observers

import android.widget.TextView
import androidx.lifecycle.Observer
import billing.store.PremiumStatus
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.premium.SlideDiscountFragment
import app.config.AppPrefs

class SlideDiscountPremiumObserver(
    val fragment: SlideDiscountFragment
) : Observer<PremiumStatus?> {
    override fun onChanged(status: PremiumStatus?) {
        // A null or non-entitled status does nothing, so the button is never restored here.
        if (status?.entitled != true) {
            return
        }

        // The flag is set only when missing, so repeated entitled emissions write it just once.
        if (!AppPrefs.getBoolean2("premium_user", false)) AppPrefs.setBoolean("premium_user", true)

        fragment.requireView()
            .findViewById<MaterialCardView>(R.id.subscribe_btn)
            .also { button ->
                button.isEnabled = false
            }
        fragment.requireView().findViewById<TextView>(R.id.subscribe_btn_text_view)
            .also { tv ->
                tv.text = fragment.getString(R.string.premium)
            }
    }

}
