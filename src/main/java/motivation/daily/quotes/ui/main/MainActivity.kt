/*
 * Hosts the app's navigation graph and runs its start-up sequence. onCreate works in a fixed
 * order, each step wrapped in timing logs: it starts quote sync, starts or skips the ad SDK,
 * handles dynamic links, may show the rate dialog, follows a push link from the launch extras and
 * logs day-of-use events. Four view models come from the shared factory, and the observers
 * registered here receive the activity itself. onNewIntent swaps in the new intent, navigates to
 * its data and logs push opens. onDestroy clears the global rater callback that onCreate installs.
 */
package motivation.daily.quotes.ui.main

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.net.toUri
import androidx.lifecycle.viewModelScope
import androidx.navigation.findNavController
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.AmazonAdapterConfiguration
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration
import com.mopub.mobileads.GooglePlayServicesRewardedVideo
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.Analytics
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.ui.ext.getVersionName
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSmart
import app.ui.ext.printBundle
import app.ui.ext.setupWindow
import push.SendPushEventContinuation
import app.feedback.CallbackHolder
import app.main.listeners.AdSdkInitListener
import app.main.listeners.AppRaterListener
import app.main.listeners.DynamicLinkListener
import app.main.listeners.MainNavDestinationListener
import app.main.listeners.QuoteLoadObserver
import app.quote.observer.LoadState
import app.util.MoshiHolder
import motivation.daily.quotes.BuildConfig
import motivation.daily.quotes.R
import motivation.daily.quotes.config.RateConfig
import motivation.daily.quotes.ui.base.BaseActivity
import motivation.daily.quotes.ui.rate.RateUsFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteViewModel
import app.main.listeners.AdLoadObserver
import tracing.MethodTrace
import tracing.logMethodExecutionTime
import timber.log.Timber

class MainActivity : BaseActivity() {
    private val syncViewModel: QuoteSyncViewModel by viewModels { getViewModelFactory() }
    /**
     * Unlike the other three view models this one is public. Like them, it is scoped to the
     * activity and survives configuration changes.
     */
    val quoteViewModel: QuoteViewModel by viewModels { getViewModelFactory() }
    private val adViewModel: AdViewModel by viewModels { getViewModelFactory() }
    private val interstitialAdViewModel: InterstitialAdViewModel by viewModels { getViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The trace and the start time come before super.onCreate, so the total logged at the end
        // includes the framework work too.
        MethodTrace("MainActivity", "onCreate").param("savedInstanceState", savedInstanceState).log()
        val onCreateStartTime = System.currentTimeMillis()

        super.onCreate(savedInstanceState)
        // The layout must be set before findNavController, which looks up the nav host view in it.
        // The listener is added before the push-link navigation below, so it also sees that
        // change.
        setContentView(R.layout.activity_main)
        setupWindow(this, false)
        findNavController(R.id.nav_host_fragment).addOnDestinationChangedListener(MainNavDestinationListener(this))

        val viewModelSetupStartTime = System.currentTimeMillis()
        // The quote sync starts before the ads are set up and before any navigation, so loading
        // runs during the rest of start-up.
        setupViewModel()
        logMethodExecutionTime(
            "MainActivity",
            "setupViewModel",
            System.currentTimeMillis() - viewModelSetupStartTime,
            "void"
        )

        val adSetupStartTime = System.currentTimeMillis()
        setupAdViewModel()
        logMethodExecutionTime(
            "MainActivity",
            "setupAdViewModel",
            System.currentTimeMillis() - adSetupStartTime,
            "void"
        )

        setupDeepLinks()

        // Setup App Rater
        val rateConfigStartTime = System.currentTimeMillis()
        // A parse exception or a null result falls back to the default RateConfig(), so the rate
        // check below always has a config.
        val rateConfigJson = RemoteConfigs.remoteConfig.getString("rate_config")
        val config = try {
            MoshiHolder.moshi.adapter(RateConfig::class.java).fromJson(rateConfigJson) ?: RateConfig()
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse premium_prompt config.")
            RateConfig()
        }
        logMethodExecutionTime(
            "CloudConfig",
            "getRateConfig",
            System.currentTimeMillis() - rateConfigStartTime,
            config
        )
        // This is a process-wide slot, filled before the dialog can show and cleared in onDestroy.
        CallbackHolder.listener = AppRaterListener()
        // The rate dialog shows once the app is old and used enough, unless rated, reminded too
        // often, or reminded less than daysRemind ago (the app.rater prefs the dialog keeps).
        val rater = getSharedPreferences("app.rater", MODE_PRIVATE)
        // A null savedInstanceState limits the check to a fresh creation, so a restored activity
        // does not add a second dialog. For example, minutesUntilPrompt 60 needs 3600 seconds
        // since first launch, and daysRemind 3 needs 259,200,000 ms since the last reminder. A
        // missing remind_request_date reads as 0, so that check passes.
        if (savedInstanceState == null && !rater.getBoolean("rated_current", false)
            && Analytics.firstLaunch.secondsAgo() >= TimeUnit.MINUTES.toSeconds(config.minutesUntilPrompt)
            && Analytics.usageCounter.getCount() >= config.usesUntilPrompt
            && rater.getLong("remind_times", 0) <= config.maxReminds
            && System.currentTimeMillis() - rater.getLong("remind_request_date", 0) >= config.daysRemind * TimeUnit.DAYS.toMillis(1)
        ) {
            RateUsFragment().show(supportFragmentManager, "rate")
        }

        // Handle push notification link opening.
        val bundle = getIntent().getExtras()
        // The uri extra is read as a String, and push_open is logged only when the FCM message id
        // key is present.
        if (bundle != null) {
            val link = bundle.get("uri") as String?
            if (link != null) {
                val uri = link.toUri()
                if (bundle.containsKey("google.message_id")) {
                    Analytics.logEvent("push_open")
                }
                findNavController(R.id.nav_host_fragment).navigateSmart(
                    uri,
                    null,
                    null
                )
            }
        }

        // Integer division gives whole days since first launch, so 36 hours is 129600 / 86400 = 1,
        // which logs second_day_active. This runs on each creation during that day.
        val activeDays = (Analytics.firstLaunch.secondsAgo()
                / TimeUnit.DAYS.toSeconds(1))
        if (activeDays == 1L) {
            Analytics.logEvent("second_day_active")
            Adjust.trackEvent(AdjustEvent("YOUR_ADJUST_EVENT_TOKEN"))
        } else if (activeDays in 2..10) {
            // Day 0 is the first day, so activeDays 2 through 10 log day3_active through
            // day11_active.
            Analytics.logEvent("day" + (activeDays + 1) + "_active")
        }

        logMethodExecutionTime(
            "MainActivity",
            "onCreate",
            System.currentTimeMillis() - onCreateStartTime,
            "void"
        )
    }

    /**
     * Starts the quote sync and observes quote loading.
     */
    private fun setupViewModel() {
        // The love flavor never starts a sync here, but it still observes the sync state below.
        if (BuildConfig.FLAVOR != "love") {
            val loadState = syncViewModel.mutableState
            // This guard stops a second sync while one is running, for example when the activity
            // is recreated and the view model survives. postValue applies the new state later on
            // the main thread.
            if (loadState.value != LoadState.LOADING) {
                loadState.postValue(LoadState.LOADING)
                // Running in viewModelScope ties the sync to the view model, not the activity, and
                // the IO dispatcher keeps it off the main thread.
                syncViewModel.viewModelScope.launch(Dispatchers.IO) {
                    syncViewModel.syncQuotes()
                }
            }
        }
        syncViewModel.state.observe(this, QuoteLoadObserver(this))
    }

    /**
     * Initializes the advertisement SDK and observes the ad view models.
     */
    private fun setupAdViewModel() {
        MethodTrace("AdViewModel", "initAdvertisementSdk").param("activity", this).log()
        val initStartTime = System.currentTimeMillis()
        // The ad SDK is started only when neither the version check nor the premium flag applies.
        // All three branches log the same timing entry.
        val adVersion = RemoteConfigs.remoteConfig.getString("android_ad_version")
        // This is a substring match: a remote value of "1.2" also matches version "1.2.3". An
        // absent value reads as "" and names no version. Premium users skip SDK setup as well.
        if (adVersion.isNotEmpty() && getVersionName(this).contains(adVersion)) {
            Timber.i("Global ADs disabled for user")
            logMethodExecutionTime(
                "AdViewModel",
                "initAdvertisementSdk",
                System.currentTimeMillis() - initStartTime,
                "void"
            )
        } else if (AppPrefs.getBoolean2("premium_user", false)) {
            Timber.i("ADs disabled for premium user.")
            logMethodExecutionTime(
                "AdViewModel",
                "initAdvertisementSdk",
                System.currentTimeMillis() - initStartTime,
                "void"
            )
        } else {
            val mediationSettings = GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings()
            val networkConfiguration = hashMapOf("appid" to "YOUR_ADMOB_APP_ID")
            // The ad unit id comes from the stored preference first, then the remote ad config's
            // mopubId, then the constant.
            val adUnitId = AppPrefs.getString2("native_ad_unit_id", null)
                ?: RemoteConfigs.getAdConfig()?.mopubId
                ?: "YOUR_MOPUB_AD_UNIT_ID"
            // Initialization is asynchronous, and completion is reported through
            // AdSdkInitListener, which is given adViewModel.
            MoPub.initializeSdk(
                this,
                SdkConfiguration.Builder(adUnitId)
                    .withMediationSettings(mediationSettings)
                    .withMediatedNetworkConfiguration(
                        GooglePlayServicesAdapterConfiguration::class.java.name,
                        networkConfiguration
                    )
                    .withAdditionalNetwork(AmazonAdapterConfiguration::class.java.name)
                    .withMediatedNetworkConfiguration(
                        AmazonAdapterConfiguration::class.java.name,
                        hashMapOf("appid" to "YOUR_AMAZON_APP_ID")
                    )
                    .withLogLevel(MoPubLog.LogLevel.NONE)
                    .build(),
                AdSdkInitListener(adViewModel)
            )
            logMethodExecutionTime(
                "AdViewModel",
                "initAdvertisementSdk",
                System.currentTimeMillis() - initStartTime,
                "void"
            )
        }

        // These observers are registered even when SDK setup was skipped. Each AdLoadObserver gets
        // its own first argument, 0, 1 or 2, one per source.
        adViewModel.adSdkInitialized.observe(
            this,
            AdLoadObserver(0, this)
        )
        adViewModel.reloadEvent.observe(
            this,
            AdLoadObserver(1, this)
        )
        interstitialAdViewModel.reloadEvent.observe(
            this,
            AdLoadObserver(2, this)
        )
    }

    private fun setupDeepLinks() {
        // Only the launch intent is checked for a dynamic link, not intents that arrive later. An
        // activity-bound success listener is dropped when the activity stops.
        Firebase.dynamicLinks
            .getDynamicLink(intent)
            .addOnSuccessListener(this, DynamicLinkListener)
    }

    override fun onDestroy() {
        val startTime = System.currentTimeMillis()
        super.onDestroy()

        // Clearing the slot keeps the global listener from outliving this activity.
        CallbackHolder.listener = null
        logMethodExecutionTime(
            "MainActivity",
            "onDestroy",
            System.currentTimeMillis() - startTime,
            "void"
        )
    }

    override fun onNewIntent(intent: Intent?) {
        MethodTrace("MainActivity", "onNewIntent").param("intent", intent).log()
        val startTime = System.currentTimeMillis()

        super.onNewIntent(intent)
        // Every later read uses getIntent, so the new intent must be stored first. A recreated
        // activity then also sees it.
        setIntent(intent)
        val bundle = getIntent().getExtras()
        if (bundle != null) {
            printBundle(bundle)
        }

        // Here the link comes from the intent data, while onCreate reads the uri extra instead.
        val data = getIntent().getData()
        if (data != null) {
            val navController = findNavController(R.id.nav_host_fragment)
            navController.navigateSmart(
                data,
                null,
                null
            )
        }

        val from = getIntent()?.getStringExtra("from")
        // The from extra picks the analytics event, and both branches pass the quote_id extra.
        if (from == "push") {
            Analytics.logEvent(
                "push_open",
                getIntent()?.getStringExtra("quote_id")
            )
            // A missing serverParams becomes "", which skips the server report.
            val serverParams = getIntent()?.getStringExtra("serverParams") ?: ""
            if (serverParams.isNotEmpty()) {
                // GlobalScope lets the report finish after the activity goes away. The
                // continuation object is invoked on the IO dispatcher.
                GlobalScope.launch(Dispatchers.IO) {
                    SendPushEventContinuation(this@MainActivity, "DeviceOpen", serverParams)()
                }
            }
        } else if (from == "push_app_quote") {
            Analytics.logEvent(
                "push_open_app",
                getIntent()?.getStringExtra("quote_id")
            )
        }

        logMethodExecutionTime(
            "MainActivity",
            "onNewIntent",
            System.currentTimeMillis() - startTime,
            "void"
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation is handed to the nav host's controller.
        return findNavController(R.id.nav_host_fragment).navigateUp()
    }
}
