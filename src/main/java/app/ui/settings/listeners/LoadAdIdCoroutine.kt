/*
 * Reads the device advertising id through AdvertisingIdClient and posts it to the model's
 * mutableText; the lookup blocks, so postValue lets this run on a background thread, and any
 * exception leaves mutableText unchanged.
 */
package app.ui.settings.listeners

import android.app.Application
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import motivation.daily.quotes.ui.settings.DebugViewModel

class LoadAdIdCoroutine(private val model: DebugViewModel) {

    fun loadAdid() {
        try {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(model.getApplication<Application>())
            model.mutableText.postValue(adInfo.id)
        } catch (_: Exception) {
        }
    }
}
