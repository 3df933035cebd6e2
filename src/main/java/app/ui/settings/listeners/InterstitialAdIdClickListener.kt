/*
 * Lets the debug screen edit the interstitial ad unit id: a tap opens a text dialog prefilled with
 * the preference's summary, OK stores the typed text and Cancel stores null, and each button then
 * re-resolves the summary and shows it in a toast.
 */
package app.ui.settings.listeners

import android.text.InputType
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import app.config.AppPrefs
import app.config.RemoteConfigs
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.settings.DebugFragment

/**
 * Stores an override under interstitial_ad_unit_id; the summary shows the unit id in use.
 */
class InterstitialAdIdClickListener(
        private val preference: Preference,
        private val fragment: DebugFragment
) : Preference.OnPreferenceClickListener {

    /**
     * Edits the constructor's preference, not clickedPreference; returning true marks the click as
     * handled.
     */
    override fun onPreferenceClick(clickedPreference: Preference): Boolean {
        val input = EditText(fragment.requireContext())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setText(preference.summary)
        AlertDialog.Builder(fragment.requireContext())
                .setTitle("Interstitial unit id")
                .setView(input)
                .setPositiveButton(R.string.OK, { dialog, which ->
                    AppPrefs.setString("interstitial_ad_unit_id", input.text.toString())
                    // The summary resolves in order: the stored override from getString2, else the
                    // id from RemoteConfigs.getIAdConfig(), else the fixed literal; it shows what
                    // is read back, not the typed text.
                    preference.summary = AppPrefs.getString2("interstitial_ad_unit_id", null)
                            ?: RemoteConfigs.getIAdConfig()?.mopubId ?: "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID"
                    Toast.makeText(
                            fragment.requireContext(),
                            "iad_config:${preference.summary}",
                            Toast.LENGTH_SHORT)
                            .show()
                })
                .setNegativeButton(R.string.Cancel, { dialog, which ->
                    AppPrefs.setString("interstitial_ad_unit_id", null)
                    // Same chain after storing null, so the summary falls to the remote or literal
                    // value whenever getString2 then yields null.
                    preference.summary = AppPrefs.getString2("interstitial_ad_unit_id", null)
                            ?: RemoteConfigs.getIAdConfig()?.mopubId ?: "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID"
                    Toast.makeText(
                            fragment.requireContext(),
                            "iad_config:${preference.summary}",
                            Toast.LENGTH_SHORT)
                            .show()
                })
                .show()
        return true
    }
}
