/*
 * Builds the developer preference screen from XML and wires each entry. The two ad-unit entries
 * show the id saved in AppPrefs, else the remote config's mopubId, else a literal default, and
 * pass clicks to their listeners. The crash test asks for confirmation before its listener runs,
 * and the deep-links entry opens a list dialog. The advertising id arrives later from
 * DebugViewModel through AdIdObserver; copyToClipboard is the shared way to copy text and confirm
 * it with a toast.
 */
package motivation.daily.quotes.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.ui.ext.getViewModelFactory
import app.ui.settings.listeners.AdIdObserver
import app.ui.settings.listeners.CrashTestClickListener
import app.ui.settings.listeners.InterstitialAdIdClickListener
import app.ui.settings.listeners.NativeAdIdClickListener
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.main.AdViewModel

/**
 * Developer options, opened by quick taps on the version label in settings: the advertising id
 * (tap copies it), the native and interstitial ad-unit overrides, a crash test and the deep links.
 */
class DebugFragment : PreferenceFragmentCompat() {

  /**
   * Scoped to the activity through the app's factory, so it is the same instance that other
   * fragments of that activity get.
   */
  val adViewModel by activityViewModels<AdViewModel> { getViewModelFactory() }
  /**
   * Uses the default factory, which can build DebugViewModel because it only needs the
   * Application.
   */
  private val debugViewModel by viewModels<DebugViewModel>()

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.debug_preferences, rootKey)
    // findPreference returns null when the key is missing from the XML, and the safe call then
    // skips the whole setup.
    findPreference<Preference>("key_native_ad_unit_id")?.apply {
      // Fallback order: a saved override wins; if there is none, a null ad config or a null
      // mopubId falls through to the literal.
      summary = AppPrefs.getString2("native_ad_unit_id", null)
          ?: RemoteConfigs.getAdConfig()?.mopubId ?: "YOUR_MOPUB_NATIVE_AD_UNIT_ID"
      onPreferenceClickListener = NativeAdIdClickListener(this, this@DebugFragment)
    }
    findPreference<Preference>("key_interstitial_ad_unit_id")?.apply {
      summary = AppPrefs.getString2("interstitial_ad_unit_id", null)
          ?: RemoteConfigs.getIAdConfig()?.mopubId ?: "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID"
      onPreferenceClickListener = InterstitialAdIdClickListener(this, this@DebugFragment)
    }
    // Returning true marks the click as handled; the crash listener only runs from the dialog's OK
    // button.
    findPreference<Preference>("key_crash_test")?.setOnPreferenceClickListener {
      AlertDialog.Builder(requireContext())
          .setTitle(R.string.debug_crash)
          .setPositiveButton(R.string.OK, CrashTestClickListener)
          .setNegativeButton(R.string.Cancel, null)
          .show()
      true
    }
    findPreference<Preference>("key_deep_links")?.setOnPreferenceClickListener {
      // Shown in childFragmentManager, so the dialog is owned by this fragment.
      DeepLinkDialogFragment().show(childFragmentManager, null)
      true
    }
    // The owner is the fragment itself, because onCreatePreferences runs from onCreate, before a
    // view lifecycle owner exists.
    debugViewModel.mutableText.observe(this, AdIdObserver(this))
  }

  companion object {
    fun copyToClipboard(fragment: DebugFragment, text: String) {
      val context = fragment.requireContext()
      // Replaces the current primary clip with a plain-text clip labelled adid, then shows the
      // same text in a short toast.
      context.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("adid", text))
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
  }
}
