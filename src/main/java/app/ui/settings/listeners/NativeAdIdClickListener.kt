/*
 * Lets the debug screen edit the native ad unit id with the same dialog flow as the interstitial
 * listener, but reads RemoteConfigs.getAdConfig() instead and calls destroyAd on the fragment's
 * adViewModel after either button.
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

class NativeAdIdClickListener(
        private val preference: Preference,
        private val fragment: DebugFragment
) : Preference.OnPreferenceClickListener {

    /**
     * Prefills the input from the constructor's preference summary; returns true so the click
     * counts as handled.
     */
    override fun onPreferenceClick(clickedPreference: Preference): Boolean {
        val input = EditText(fragment.requireContext())
        input.inputType = InputType.TYPE_CLASS_TEXT
        input.setText(preference.summary)
        AlertDialog.Builder(fragment.requireContext())
                .setTitle("Native unit id")
                .setView(input)
                .setPositiveButton(R.string.OK, { dialog, which ->
                    AppPrefs.setString("native_ad_unit_id", input.text.toString())
                    // Order: the override read back from getString2, else the native config id,
                    // else the fixed literal.
                    preference.summary = AppPrefs.getString2("native_ad_unit_id", null)
                            ?: RemoteConfigs.getAdConfig()?.mopubId ?: "YOUR_MOPUB_NATIVE_AD_UNIT_ID"
                    // destroyAd runs only after the summary is updated, for both OK and Cancel.
                    fragment.adViewModel.destroyAd()
                    Toast.makeText(
                            fragment.requireContext(),
                            "ad_config:${preference.summary}",
                            Toast.LENGTH_SHORT)
                            .show()
                })
                .setNegativeButton(R.string.Cancel, { dialog, which ->
                    AppPrefs.setString("native_ad_unit_id", null)
                    // Cancel stores null first, so the summary comes from the remote config or the
                    // literal whenever getString2 then returns null.
                    preference.summary = AppPrefs.getString2("native_ad_unit_id", null)
                            ?: RemoteConfigs.getAdConfig()?.mopubId ?: "YOUR_MOPUB_NATIVE_AD_UNIT_ID"
                    fragment.adViewModel.destroyAd()
                    Toast.makeText(
                            fragment.requireContext(),
                            "ad_config:${preference.summary}",
                            Toast.LENGTH_SHORT)
                            .show()
                })
                .show()
        return true
    }
}
