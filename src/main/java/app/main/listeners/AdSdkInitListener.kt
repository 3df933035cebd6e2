package app.main.listeners

import android.os.RemoteException
import com.mopub.common.SdkInitializationListener
import motivation.daily.quotes.ui.main.AdViewModel
import z.g.b.c.g.a.fk2

class AdSdkInitListener(private val adViewModel: AdViewModel) : SdkInitializationListener {
    override fun onInitializationFinished() {
        k0.a.a.d.f(" ===> Advertisement SDKs initialized. DONE!")
        // Failures while muting the ads are ignored
        try {
            val adsManager = fk2.c()
            // Mute state is set under the lock on adsManager.b. The check throws when adsManager.c
            // is null, and the outer catch swallows it.
            synchronized(adsManager.b) {
                z.b.a.a0.d.t(adsManager.c != null,
                        "MobileAds.initialize() must be called prior to setting app muted state.")
                try {
                    adsManager.c.P1(true)
                } catch (e: RemoteException) {
                    z.g.b.c.d.k.d.A2("Unable to set app mute state.", e)
                }
            }
            z.b.a.a0.d.C0(0.0f)
        } catch (e: Exception) {
        }
        // Posted even when muting failed; postValue allows this callback to run off the main
        // thread.
        adViewModel.adSdkInitialized.postValue(true)
    }
}
