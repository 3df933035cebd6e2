/*
 * Keeps one MoPub interstitial ready for the quotes screen, tied to the activity it was made with.
 * loadAds first drops an interstitial that belongs to another activity. It then checks the remote
 * config, the premium flag and the free period. If the checks pass, it either creates and loads a
 * new interstitial or forces a refresh when the loaded one is stale and no load is pending.
 * adListener schedules a reload on failure and on dismissal. That reload clears lastLoadedTime
 * and, after the delay, emits reloadEvent from a main-thread runnable. onCleared cancels the
 * runnable and destroys the interstitial.
 */
package motivation.daily.quotes.ui.main

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.Analytics
import app.config.AppPrefs
import app.config.RemoteConfigs
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import app.util.AppUtils
import motivation.daily.quotes.ext.LiveEvent
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tracing.MethodTrace
import tracing.logMethodExecutionTime

class InterstitialAdViewModel(application: Application) : AndroidViewModel(application) {

    @Volatile
    private var destroyed = false
    /**
     * Shown by the quotes screen when a theme asks for an ad (ViewPagerThemeObserver).
     */
    var interstitial: MoPubInterstitial? = null
        private set

    private var handler: Handler = Handler(Looper.getMainLooper())
    private val reloadRunnable: Runnable = object : Runnable {
        override fun run() {
            // postValue works from any thread. The destroyed check silences a runnable that was
            // queued before onCleared.
            if (!destroyed) reloadLive.postValue(true)
        }
    }

    private val adListener: MoPubInterstitial.InterstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
        override fun onInterstitialLoaded(interstitial: MoPubInterstitial?) {
            Analytics.logEvent("iads_loaded")
            loading.set(false)
            // Records the load time used by the freshness check in loadAds.
            lastLoadedTime = System.currentTimeMillis()
        }

        override fun onInterstitialFailed(interstitial: MoPubInterstitial?, errorCode: MoPubErrorCode?) {
            Analytics.logEvent("iads_failed")
            loading.set(false)
            delayReloadAds(this@InterstitialAdViewModel)
        }

        override fun onInterstitialShown(interstitial: MoPubInterstitial?) {
            Analytics.logEvent("iads_imp")
        }

        override fun onInterstitialClicked(interstitial: MoPubInterstitial?) {
            Analytics.logEvent("iads_clk")
        }

        override fun onInterstitialDismissed(interstitial: MoPubInterstitial?) {
            Analytics.logEvent("iads_close")
            // Once a shown ad is dismissed, a reload is scheduled, and scheduleReload zeroes
            // lastLoadedTime so the next loadAds treats the current ad as stale.
            delayReloadAds(this@InterstitialAdViewModel)
        }
    }

    /**
     * True while a load or forceRefresh is pending, and reset by the loaded and failed callbacks.
     */
    private var loading = AtomicBoolean(false)
    /**
     * A value of 0 means no fresh load: now minus 0 is far above any expiry, so isFresh is false.
     */
    private var lastLoadedTime: Long = 0

    private val reloadLive = MutableLiveData(false)
    val reloadEvent: LiveEvent<Boolean> = AppUtils.toLiveEvent(reloadLive)

    private fun scheduleReload(seconds: Long) {
        // method entry trace argument
        String.format("%s=\"%s\"", "seconds", seconds)
        val startTime = System.currentTimeMillis()
        // Zeroing this makes the next loadAds after a scheduled reload always force a refresh.
        lastLoadedTime = 0
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
        logMethodExecutionTime("InterstitialAdViewModel", "delayReloadAds", System.currentTimeMillis() - startTime, "void")
    }

    fun isWithinFreePeriod(): Boolean {
        val installTime = AppPrefs.installTime
        val remoteConfig = RemoteConfigs.getIAdConfig()
        // With no config the window is 60 minutes, so ads start an hour after install.
        return System.currentTimeMillis() - installTime < TimeUnit.MINUTES.toMillis(remoteConfig?.freeMinutes ?: 60L)
    }

    fun loadAds(activity: Activity) {
        val trace = MethodTrace("InterstitialAdViewModel", "loadAds")
        trace.param("activity", activity)
        trace.log()
        val startTime = System.currentTimeMillis()
        // An interstitial made for an earlier activity (one since recreated) is let go with it; the
        // load below makes one for this activity.
        if (interstitial != null && interstitial?.activity !== activity) {
            interstitial?.apply {
                destroy()
                setInterstitialAdListener(null)
            }
            interstitial = null
        }
        val checkStartTime = System.currentTimeMillis()
        // All three conditions must hold: interstitials enabled in the config, not premium, and
        // past the free period.
        val shouldLoadAds = RemoteConfigs.getIAdConfig()?.enable == true && !AppPrefs.getBoolean2("premium_user", false) && !isWithinFreePeriod()
        logMethodExecutionTime("InterstitialAdViewModel", "shouldLoadAds", System.currentTimeMillis() - checkStartTime, shouldLoadAds)
        if (!shouldLoadAds) {
            logMethodExecutionTime("InterstitialAdViewModel", "loadAds", System.currentTimeMillis() - startTime, "void")
            return
        }
        // The unit comes from the prefs first, then from the remote config, and finally from the
        // literal.
        var adUnit: String? = AppPrefs.getString2("interstitial_ad_unit_id", null) ?: RemoteConfigs.getIAdConfig()?.mopubId
        adUnit = adUnit ?: "YOUR_INTERSTITIAL_AD_UNIT_ID"
        if (interstitial == null) {
            loading.set(true)
            interstitial = MoPubInterstitial(activity, adUnit).apply {
                setInterstitialAdListener(adListener)
                load()
            }
            Analytics.logEvent("iads_load")
        } else {
            val config = RemoteConfigs.getIAdConfig()
            // With no config the expiry is 30 minutes, which is 1800 s.
            val expireSeconds = config?.expireSeconds ?: TimeUnit.MINUTES.toSeconds(30)
            // a loaded ad that has not expired yet is kept
            val isFresh = interstitial?.isReady == true && System.currentTimeMillis() - lastLoadedTime < TimeUnit.SECONDS.toMillis(expireSeconds)
            // getAndSet(true) both checks and claims the flag, so a refresh is skipped while
            // another load is pending.
            if (!isFresh && !loading.getAndSet(true)) {
                interstitial?.forceRefresh()
                Analytics.logEvent("iads_load")
            }
        }
        logMethodExecutionTime("InterstitialAdViewModel", "loadAds", System.currentTimeMillis() - startTime, "void")
    }

    override fun onCleared() {
        // method entry trace line
        StringBuilder().append("\u21e2 ").append("onCleared").append("[").append("]").toString()
        val startTime = System.currentTimeMillis()
        super.onCleared()
        destroyed = true
        handler.removeCallbacks(reloadRunnable)
        // Releases the interstitial and detaches its listener so no further callbacks reach this
        // view model.
        interstitial?.apply {
            destroy()
            setInterstitialAdListener(null)
        }
        logMethodExecutionTime("InterstitialAdViewModel", "onCleared", System.currentTimeMillis() - startTime, "void")
    }

    companion object {
        /**
         * The default is read from the config on each call, and a missing value gives 5 s.
         */
        fun delayReloadAds(viewModel: InterstitialAdViewModel, seconds: Long = RemoteConfigs.getIAdConfig()?.reloadSeconds
                ?: 5L) {
            viewModel.scheduleReload(seconds)
        }
    }
}
