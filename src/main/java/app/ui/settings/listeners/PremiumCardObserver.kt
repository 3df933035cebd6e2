/*
 * Shows or hides the premium card in the settings dialog for each observed PremiumStatus.
 */
package app.ui.settings.listeners

import android.view.View
import androidx.lifecycle.Observer
import billing.store.PremiumStatus
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.settings.SettingsDialogFragment

class PremiumCardObserver<T>(private val fragment: SettingsDialogFragment) : Observer<T> {

    override fun onChanged(premium: T) {

        // The nullable cast lets a null status through, which leaves the card visible; requireView
        // throws if the fragment has no view.
        val ps = premium as PremiumStatus?
        val view = fragment.requireView().findViewById<MaterialCardView>(R.id.settings_premium_card_view)
        // The card is hidden only when entitled is exactly true.
        view.visibility = if (ps?.entitled == true) View.GONE else View.VISIBLE
    }
}
