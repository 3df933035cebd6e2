/*
 * Sets up one shared event logger and sends app events, screen views and user properties to it,
 * with some events also reported to Adjust. logEvent sends events that carry a value straight to
 * Firebase Analytics as a bundle and hands the rest to the logger, then maps a fixed set of event
 * names to Adjust events. The screen methods turn class names into short names through ScreenNames
 * and drop any name that has no entry.
 */
package app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import app.util.AppUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.google.firebase.analytics.FirebaseAnalytics
import lib.analytics.logging.EventLogger

object Analytics {
    /**
     * Runs once, when Analytics is first touched; AppUtils.getAppContext() must already return the
     * Application by then, or the cast throws and the object cannot initialize.
     */
    val logger: EventLogger = EventLogger.getInstance().apply {
        firebaseEnabled = true
        enabled = true
        val application = AppUtils.getAppContext() as Application
        // While this stays null, logEvent computes isExtendsSession as false and adds no
        // extend_session key.
        sessionExtender = null
        prefs = application.getSharedPreferences("EventLogger", Context.MODE_PRIVATE)
        if (enabled && firebaseEnabled) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(application)
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        }
        onInitialized()
    }

    /**
     * The first start of the app, as the logger recorded it.
     */
    class FirstLaunch {
        fun secondsAgo(): Long = logger.getSecondsSinceInstall()
    }

    /**
     * How many times the app has started.
     */
    class UsageCounter {
        fun getCount(): Int = logger.getUsageCount()
    }

    val firstLaunch = FirstLaunch()

    val usageCounter = UsageCounter()

    fun logEvent(event: String, category: String? = null, key: String? = null, value: Long? = null, analyticsParams: Map<String, Any>? = null) {
        // Tracking
        if (value != null) {
            val extender = logger.sessionExtender
            val isExtendsSession = extender != null && extender.shouldExtendSession(event, category)
            if (logger.enabled) {
                try {
                    // With no Firebase instance, an event that carries a value is dropped and
                    // never reaches the logger.
                    if (logger.firebaseAnalytics != null) {
                        // Params go in first, so the fixed keys written after them replace any
                        // param with the same name; for example, a "value" entry in
                        // analyticsParams is overwritten by the value argument.
                        val bundle = logger.toBundle(analyticsParams)
                        if (isExtendsSession) {
                            bundle.putLong("extend_session", 1L)
                        }
                        if (!TextUtils.isEmpty(category)) {
                            bundle.putString("item_category", category)
                        }
                        if (!TextUtils.isEmpty(key)) {
                            bundle.putString("item_name", key)
                        }
                        bundle.putLong("value", value)
                        logger.firebaseAnalytics.logEvent(event, bundle)
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            // Only events without a value take this path, so whether value is null decides which
            // sink an event reaches.
            logger.logEvent(event, category, key, analyticsParams, false)
        }

        // Special reports
        if (event == "iap_imp") {
            // The Adjust reports below run after either tracking path, whatever the logger's
            // enabled flag is.
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_IAP_IMP"))
        } else if (event == "iap_clk") {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_IAP_CLK"))
        } else if (event == "iap_ret" && value != null && value == 0L) {
            // Only a value of exactly 0 qualifies: logEvent("iap_ret", value = 0) sends an event
            // with a fixed revenue of 1.0 USD, while value = 3 or null sends no Adjust event.
            val adEvent = AdjustEvent("ADJUST_EVENT_IAP_RET")
            adEvent.setRevenue(1.0, "USD")
            Adjust.trackEvent(adEvent)
        } else if (event == "ads_imp" || event == "iads_imp") {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_ADS_IMP"))
        } else if (event == "ads_clk" || event == "iads_clk") {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_ADS_CLK"))
        } else if (event.startsWith("clk_share_")) {
            // Any suffix matches, e.g. "clk_share_story".
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_SHARE"))
        }
    }

    fun logPushReceived(notiType: String?, entry: String?) {
        // Goes to logger.trackEvent rather than logEvent, so no Adjust mapping applies.
        Analytics.logger.trackEvent("push_receive", notiType, entry)
    }

    fun trackActivityScreen(activity: Activity, screenName: String) {
        // Both screen methods lock the Analytics object, so screen updates from different threads
        // run one at a time.
        synchronized(this) {
            var actualScreenName = screenName
            if (screenName.isEmpty()) {
                // The fallback is the activity's full class name, and it only resolves if that
                // exact name is a key in ScreenNames.
                actualScreenName = activity::class.java.name
            }

            val name = ScreenNames.screenNameFor(actualScreenName)
            // Unmapped names come back as "" and are not reported.
            if (name.isNotEmpty()) {
                Analytics.logger.setCurrentScreen(activity, name)
            }
        }
    }

    fun trackScreenName(screenName: String) {
        synchronized(this) {
            val name = ScreenNames.screenNameFor(screenName)
            if (name.isNotEmpty()) {
                Analytics.logger.trackScreen(name)
            }
        }
    }

    fun setUserProperty(key: String?, value: String) {
        // Set user properties.
        Analytics.logger.setUserProperty(key, value)
    }

    /**
     * A non-null page sends the event straight to Firebase with page as "value"; a null page goes
     * through logger.logEvent instead.
     */
    fun logUserAction(userAction: String?, quoteId: String? = null, page: Long? = null) {
        // userAction goes in as the event category, the quote id as its name and the page as its
        // value.
        logEvent("user_action", userAction, quoteId, page)
    }
}
