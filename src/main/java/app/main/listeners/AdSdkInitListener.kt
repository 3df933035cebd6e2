/*
 * When the ad SDKs finish initializing, this mutes app ads at zero volume and then tells the view
 * model that ads are ready.
 */
package app.main.listeners

import com.google.android.gms.ads.MobileAds
import com.mopub.common.SdkInitializationListener
import motivation.daily.quotes.ui.main.AdViewModel
import timber.log.Timber

class AdSdkInitListener(private val adViewModel: AdViewModel) : SdkInitializationListener {
    override fun onInitializationFinished() {
        Timber.i(" ===> Advertisement SDKs initialized. DONE!")
        // Failures while muting the ads are ignored
        try {
            MobileAds.setAppMuted(true)
            MobileAds.setAppVolume(0.0f)
        } catch (e: Exception) {
        }
        // postValue may be called from any thread and delivers the value to observers on the main
        // thread.
        adViewModel.adSdkInitialized.postValue(true)
    }
}
