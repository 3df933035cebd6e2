/*
 * Runnable that pops the navigation back stack down to the ad dialog destination, keeping that
 * destination because inclusive is false.
 */
package app.ui.ad.listeners

import androidx.navigation.fragment.findNavController
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.ad.AdDialog

class PopBackRunnable(private val dialog: AdDialog): Runnable {

    override fun run() {
        dialog.findNavController().popBackStack(R.id.adDialog, false)
    }
}
