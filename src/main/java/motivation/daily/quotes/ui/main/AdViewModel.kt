/*
 * Holds one MoPub native ad for the player screen and decides when it is requested and refreshed.
 * On its first real request, loadAds builds a MoPubNative with one renderer per ad format. Later
 * calls only request again when no load is in flight, which the loading flag tracks. Results
 * arrive in onNativeLoad and onNativeFail: a loaded ad is published in adData, and impressions,
 * clicks and failures lead to a reload request. scheduleReload posts a main-thread runnable that
 * emits reloadEvent, which observers can answer by calling loadAds. onCleared cancels pending
 * reloads and frees both the ad and the MoPubNative.
 */
package motivation.daily.quotes.ui.main

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.Analytics
import app.config.AppPrefs
import app.config.RemoteConfigs
import com.mopub.nativeads.FacebookAdRenderer
import com.mopub.nativeads.GoogleAdRenderer
import com.mopub.nativeads.GoogleMediaViewBinder
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.GooglePlayServicesViewBinder
import com.mopub.nativeads.MediaViewBinder
import com.mopub.nativeads.MoPubNative
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.MoPubVideoNativeAdRenderer
import com.mopub.nativeads.NativeAd
import com.mopub.nativeads.NativeErrorCode
import com.mopub.nativeads.VideoAdRenderer
import com.mopub.nativeads.ViewBinder
import app.util.AppUtils
import motivation.daily.quotes.R
import motivation.daily.quotes.ext.LiveEvent
import java.util.HashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tracing.MethodTrace
import tracing.logMethodExecutionTime

class AdViewModel(application: Application) : AndroidViewModel(application), MoPubNative.MoPubNativeNetworkListener {

    /**
     * Set in onCleared. The runnable checks it, so a reload that was queued before clearing emits
     * nothing.
     */
    @Volatile
    private var destroyed = false

    /**
     * Because it is bound to the main looper, reloadRunnable always runs on the main thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())
    private val reloadRunnable: Runnable = object : Runnable {
        override fun run() {
            // postValue can be called from any thread, and the value is delivered on the main
            // thread.
            if (!destroyed) reloadRequest.postValue(true)
        }
    }

    private val adListener: NativeAd.MoPubNativeEventListener = object : NativeAd.MoPubNativeEventListener {
        override fun onImpression(view: View?) {
            Analytics.logEvent("ads_imp", "player")
            // Reads the ad that is published now. If it has already been cleared, no reload is
            // scheduled.
            val nativeAd = adLiveData.value
            if (nativeAd != null) {
                val videoMode = nativeAd.moPubAdRenderer is VideoAdRenderer
                // video ads are not reloaded on impression, other ads reload after the configured refresh interval
                if (!videoMode) delayReloadAds(this@AdViewModel)
            }
        }

        override fun onClick(view: View?) {
            Analytics.logEvent("ads_clk", "player")
            // A click asks for a reload at once and skips the refresh delay.
            reloadRequest.postValue(true)
        }
    }

    private val adLiveData = MutableLiveData<NativeAd?>()
    val adData: LiveData<NativeAd?> = adLiveData
    /**
     * True from the moment a request is made until onNativeLoad or onNativeFail resets it.
     */
    private var loading: AtomicBoolean = AtomicBoolean(false)

    /**
     * True once the ad SDK is ready (AdSdkInitListener); MainActivity observes it to make the first
     * loads.
     */
    val adSdkInitialized = MutableLiveData<Boolean?>(false)

    private val reloadRequest = MutableLiveData(false)
    /**
     * Observers receive reload requests through this wrapper around reloadRequest.
     */
    val reloadEvent: LiveEvent<Boolean> = AppUtils.toLiveEvent(reloadRequest)

    private var moPubNative: MoPubNative? = null

    fun scheduleReload(seconds: Long) {
        // method entry trace line
        StringBuilder().append("\u21e2 ").append("delayReloadAds").append("[")
                .append(String.format("%s=\"%s\"", "seconds", seconds)).append("]").toString()
        val startTime = System.currentTimeMillis()
        // Removing the earlier runnable first keeps at most one reload pending. For example,
        // scheduleReload(20) followed by scheduleReload(5) fires once, 5 s after the second call.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
        logMethodExecutionTime("AdViewModel", "delayReloadAds", System.currentTimeMillis() - startTime, "void")
    }

    fun destroyAd() {
        // method entry trace line
        StringBuilder().append("\u21e2 ").append("destroyAd").append("[").append("]").toString()
        val startTime = System.currentTimeMillis()
        // Does nothing when no ad is published. The listener is detached before destroy so the
        // freed ad reports nothing back here. Setting value must happen on the main thread.
        adLiveData.value?.also { nativeAd ->
            nativeAd.setMoPubNativeEventListener(null)
            nativeAd.destroy()
            adLiveData.value = null
        }
        logMethodExecutionTime("AdViewModel", "destroyAd", System.currentTimeMillis() - startTime, "void")
    }

    fun isWithinFreePeriod(): Boolean {
        val installTime = AppPrefs.installTime
        val adConfig = RemoteConfigs.getAdConfig()
        // With no config the window is 10 minutes. For example, an install 4 minutes ago gives
        // 240000 < 600000, which is true.
        return System.currentTimeMillis() - installTime < TimeUnit.MINUTES.toMillis(adConfig?.freeMinutes ?: 10L)
    }

    fun loadAds(activity: Activity) {
        val trace = MethodTrace("AdViewModel", "loadAds")
        trace.param("activity", activity)
        trace.log()
        val startTime = System.currentTimeMillis()
        val shouldLoadAds = AppPrefs.getBoolean2("premium_user", false) || isWithinFreePeriod()
        if (shouldLoadAds) {
            if (isWithinFreePeriod()) {
                // The minutes become seconds, so a missing config gives a reload after 3 × 60 =
                // 180 s.
                val minuteDelay = RemoteConfigs.getAdConfig()?.freeMinutes ?: 3L
                scheduleReload(minuteDelay * 60)
            }
            logMethodExecutionTime("AdViewModel", "loadAds", System.currentTimeMillis() - startTime, "void")
            return
        }
        // The ad unit comes from the prefs first, then from the remote config, and finally from
        // the literal.
        var adUnit: String = AppPrefs.getString2("native_ad_unit_id", null)
                ?: RemoteConfigs.getAdConfig()?.mopubId
                ?: "YOUR_NATIVE_AD_UNIT_ID"

        if (moPubNative == null) {
            // Set before the first request, so a loadAds call made before any result arrives finds
            // the flag already true on the else-if path.
            loading.set(true)

            // Configure mopub
            val localExtras = HashMap<String, Any>()
            // Each binder maps one layout's view ids for one renderer, and all of them share the
            // native_title, native_text and native_cta ids.
            val staticNativeAdRendererSettings: ViewBinder = ViewBinder.Builder(R.layout.ads_native_layout).mainImageId(R.id.native_main_image).iconImageId(0).titleId(R.id.native_title).textId(R.id.native_text).callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build()
            val videoSettings = MediaViewBinder.Builder(R.layout.ads_native_video_interstitial_media_overlay).mediaLayoutId(R.id.mediaLayout).iconImageId(0)
                    .titleId(R.id.native_title).textId(R.id.native_text).callToActionId(R.id.native_cta)
                    .privacyInformationIconImageId(R.id.native_privacy_information_icon_image).build()
            val facebookSettings = FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ads_native_video_facebook).mediaViewId(R.id.native_media_view_facebook).adIconViewId(0)
                    .titleId(R.id.native_title).textId(R.id.native_text).callToActionId(R.id.native_cta).adChoicesRelativeLayoutId(R.id.view_ad_choice).build()
            val googleSettings: GoogleMediaViewBinder.Builder = GoogleMediaViewBinder.Builder(R.layout.ads_native_video_google).mediaViewId(R.id.native_media_view).iconImageId(0)
                    .titleId(R.id.native_title).textId(R.id.native_text).callToActionId(R.id.native_cta).adChoicesRelativeLayoutId(R.id.view_ad_choice)
                    .addExtra("key_star_rating", R.id.native_rating_bar).addExtra("key_advertiser", R.id.native_advertiser)
            val googlePlayServicesSettings = GooglePlayServicesViewBinder.Builder(R.layout.ads_native_video_google_play).mediaLayoutId(R.id.native_media_view)
                    .iconImageId(0).titleId(R.id.native_title).textId(R.id.native_text).callToActionId(R.id.native_cta)
                    .addExtra("ad_choices_container", R.id.view_ad_choice)
            val videoAdRendererSettings: ViewBinder = ViewBinder.Builder(R.layout.ads_native_video_interstitial)
                    .mainImageId(R.id.native_main_image).build()
            // These extras go with the requests this MoPubNative makes.
            localExtras["ad_choices_placement"] = 1
            localExtras["com_mopub_ad_width"] = 300
            localExtras["com_mopub_ad_height"] = 250
            moPubNative = MoPubNative(activity, adUnit, this).apply {
                // localExtras always holds the three entries above, so setLocalExtras always runs.
                if (localExtras.isNotEmpty()) setLocalExtras(localExtras)
                // Each renderer is paired with one binder built above.
                registerAdRenderer(MoPubStaticNativeAdRenderer(staticNativeAdRendererSettings))
                registerAdRenderer(FacebookAdRenderer(facebookSettings))
                registerAdRenderer(GoogleAdRenderer(googleSettings.build()))
                registerAdRenderer(GooglePlayServicesAdRenderer(googlePlayServicesSettings.build()))
                registerAdRenderer(MoPubVideoNativeAdRenderer(videoSettings))
                registerAdRenderer(VideoAdRenderer(videoAdRendererSettings))
                makeRequest()
            }
            Analytics.logEvent("ads_load", "player")
        } else if (!loading.getAndSet(true)) {
            moPubNative?.makeRequest()
            Analytics.logEvent("ads_load", "player")
        }
        logMethodExecutionTime("AdViewModel", "loadAds", System.currentTimeMillis() - startTime, "void")
    }

    override fun onNativeLoad(nativeAd: NativeAd) {
        val trace = MethodTrace("AdViewModel", "onNativeLoad")
        trace.param("nativeAd", nativeAd)
        trace.log()
        val startTime = System.currentTimeMillis()
        Analytics.logEvent("ads_loaded", "player")
        loading.set(false)
        // Attaching adListener makes this ad's impressions and clicks drive the reload logic.
        nativeAd.setMoPubNativeEventListener(adListener)
        val oldAd = adLiveData.value
        // A premium user gets no ad: the fresh ad is destroyed at once and null is published.
        if (!AppPrefs.getBoolean2("premium_user", false)) adLiveData.value = nativeAd else {
            nativeAd.destroy()
            adLiveData.value = null
        }
        // The previous ad is destroyed only after the replacement (or, for a premium user, null) is
        // set, so observers move off it before it is freed.
        oldAd?.destroy()
        logMethodExecutionTime("AdViewModel", "onNativeLoad", System.currentTimeMillis() - startTime, "void")
    }

    override fun onNativeFail(errorCode: NativeErrorCode?) {
        val trace = MethodTrace("AdViewModel", "onNativeFail")
        trace.param("errorCode", errorCode)
        trace.log()
        val startTime = System.currentTimeMillis()
        loading.set(false)
        Analytics.logEvent("ads_failed", "player")
        // A failure retries after nativeRefreshSeconds, or after 20 s when the config is missing.
        delayReloadAds(this)
        logMethodExecutionTime("AdViewModel", "onNativeFail", System.currentTimeMillis() - startTime, "void")
    }

    override fun onCleared() {
        // method entry trace line
        StringBuilder().append("\u21e2 ").append("onCleared").append("[").append("]").toString()
        val startTime = System.currentTimeMillis()
        super.onCleared()
        // Set before anything else so any queued runnable stays silent, and removeCallbacks then
        // drops the runnable itself.
        destroyed = true
        handler.removeCallbacks(reloadRunnable)
        // The published ad is freed before the MoPubNative that produced it.
        destroyAd()
        moPubNative?.destroy()
        moPubNative = null
        logMethodExecutionTime("AdViewModel", "onCleared", System.currentTimeMillis() - startTime, "void")
    }

    companion object {
        /**
         * The default is read from the remote config on every call, and a missing config gives 20
         * s.
         */
        fun delayReloadAds(adViewModel: AdViewModel, seconds: Long = RemoteConfigs.getAdConfig()?.nativeRefreshSeconds ?: 20L) {
            adViewModel.scheduleReload(seconds)
        }
    }
}
