/*
 * Wraps the rewarded video SDK in LiveData signals for the UI. loadAd registers the listener and
 * starts one load, and showAd plays the video. The SDK callbacks clear the loading flag and post
 * loaded, rewarded or reload signals. A failed load or a close schedules reloadRunnable on the
 * main looper after a delay. onCleared marks the model cancelled and removes the pending runnable,
 * so no reload is posted afterwards.
 */
package motivation.daily.quotes.ui.main

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.Analytics
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideos
import java.util.Collections
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import tracing.logMethodExecutionTime

class RewardVideoAdViewModel (application: Application) : AndroidViewModel(application) {
    /**
     * Only a load success or failure clears this flag, so a close does not reopen loading by
     * itself.
     */
    private val loading = AtomicBoolean(false)
    /**
     * True when a reload is due (after a load failure or a close); AdDialog loads again on it.
     */
    val reloadEvent = MutableLiveData<Boolean>(false)
    /**
     * The mutable streams stay private and are exposed read-only as rewarded and loaded.
     */
    private val rewardedEvents = MutableLiveData<Boolean>(false)
    private val loadedEvents = MutableLiveData<Boolean>(false)
    val rewarded: LiveData<Boolean> get() = rewardedEvents
    val loaded: LiveData<Boolean> get() = loadedEvents

    private var handler: Handler = Handler(Looper.getMainLooper())
    private val reloadRunnable: Runnable = Runnable {
        if (!cancelled) {
            reloadEvent.postValue(true)
        }
    }
    @Volatile private var cancelled = false
    private val listener = object : MoPubRewardedVideoListener {
        // This flag is set when playback completes and reset on each load result. It is read on
        // close to decide whether to grant the reward.
        private var rewarded = false

        override fun onRewardedVideoLoadSuccess(adUnitId: String) {
            Analytics.logEvent("rads_loaded")
            loading.set(false)
            // The reset keeps a completion from an earlier ad from rewarding the newly loaded one.
            rewarded = false
            loadedEvents.postValue(true)
        }

        override fun onRewardedVideoClicked(adUnitId: String) {
            Analytics.logEvent("rads_click")
        }

        override fun onRewardedVideoLoadFailure(
            adUnitId: String,
            errorCode: MoPubErrorCode
        ) {
            loading.set(false)
            rewarded = false
            Analytics.logEvent(
                "rads_load_fail",
                analyticsParams = Collections.singletonMap("errorCode", errorCode.toString())
            )
            // After a failure the retry waits the default 5 seconds.
            delayReloadAds()
        }

        override fun onRewardedVideoStarted(adUnitId: String) {
        }

        override fun onRewardedVideoCompleted(
            adUnitIds: Set<String>?,
            reward: MoPubReward?
        ) {
            Analytics.logEvent("rads_rewarded")
            rewarded = true
        }

        override fun onRewardedVideoPlaybackError(
            adUnitId: String,
            errorCode: MoPubErrorCode
        ) {
            Analytics.logEvent(
                "rads_fail_to_play",
                analyticsParams = Collections.singletonMap("errorCode", errorCode.toString())
            )
        }

        override fun onRewardedVideoClosed(adUnitId: String) {
            delayReloadAds()
            Analytics.logEvent("rads_close")
            // Closing without completion still schedules a reload but grants no reward.
            if (rewarded) {
                rewardedEvents.postValue(true)
            }
        }
    }

    /**
     * Hands the listener to the SDK and loads a video; one load at a time.
     */
    fun loadAd() {
        // getAndSet returns the previous value, so a load already in flight makes this call
        // return.
        if (loading.getAndSet(true)) return
        MoPubRewardedVideos.setRewardedVideoListener(listener)
        MoPubRewardedVideos.loadRewardedVideo(AD_UNIT_ID)
    }

    fun showAd() {
        MoPubRewardedVideos.showRewardedVideo(AD_UNIT_ID)
    }

    fun delayReloadAds(seconds: Long = 5) {
        // Entry trace message; the result is not used.
        String.format("%s=\"%s\"", "seconds", seconds)
        val startTime = System.currentTimeMillis()

        // Removing first keeps at most one reload pending. A failure followed by a close within 5
        // s yields one reload, 5000 ms after the close.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(seconds))
        logMethodExecutionTime(
            "RewardVideoAdViewModel",
            "delayReloadAds",
            System.currentTimeMillis() - startTime,
            "void"
        )
    }

    override fun onCleared() {
        // Entry trace message; the result is not used.
        StringBuilder().append("\u21e2 ").append("onCleared").append("[").append("]").toString()
        val startTime = System.currentTimeMillis()

        super.onCleared()
        // The flag and the callback removal together keep reloadEvent from firing after the model
        // is cleared.
        cancelled = true
        handler.removeCallbacks(reloadRunnable)
        logMethodExecutionTime(
            "RewardVideoAdViewModel",
            "onCleared",
            System.currentTimeMillis() - startTime,
            "void"
        )
    }

    companion object {
        /**
         * The same unit id is used for both loading and showing.
         */
        const val AD_UNIT_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID"
    }
}
