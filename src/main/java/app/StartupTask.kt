/*
 * Runs app start-up work in one pass: it stamps the install time once, plants Timber trees, starts
 * Adjust and Crashlytics, configures Remote Config and requests the Firebase instance token. It
 * then reports user properties and user ids and applies the reminder setting. Two jobs are
 * throttled by timestamps in AppPrefs: the push token re-sync runs when more than 12 hours have
 * passed since last_push_token_sync, and the competitor check runs after 24 hours since
 * last_peers. Token results arrive later through TokenPushListener and TokenCompleteListener.
 */
package app

import android.content.pm.PackageManager
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import app.config.AppPrefs
import app.config.RemoteConfigs
import push.ReminderScheduler
import app.util.AppUtils
import app.util.Defaults
import app.util.DeviceId
import app.logging.CrashlyticsTree
import app.logging.FileTree
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.LogLevel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * As a () -> Unit it can be passed around and called as a plain function; everything in invoke
 * runs synchronously except the Firebase callbacks.
 */
class StartupTask(private val app: QuotesApp) : () -> Unit {
    override fun invoke() {
        // Zero means no time is stored yet, so later starts keep the first stamp.
        if (AppPrefs.installTime == 0L) {
            AppPrefs.setLong("install_time", System.currentTimeMillis())
        }
        // The device id and the A/B group are fixed on the first start.
        AppPrefs.setString("device_id", DeviceId.getDeviceId(app))
        AppPrefs.setBoolean("device_test_a", AppPrefs.isDeviceTestA())

        Timber.plant(CrashlyticsTree())
        Timber.plant(FileTree(app))

        val adjustConfig = AdjustConfig(app, "ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        adjustConfig.setLogLevel(LogLevel.SUPRESS)
        // Adjust is started before the token listener below, which hands the token to Adjust.
        Adjust.onCreate(adjustConfig)
        app.registerActivityLifecycleCallbacks(QuotesApp.LifecycleCallbacks())

        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(TokenPushListener(app))

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val settings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1))
            .setFetchTimeoutInSeconds(60L)
            .build()
        remoteConfig.setConfigSettingsAsync(settings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // These calls return tasks that are not awaited here, so Remote Config values read later
        // in this method may still be earlier or default ones.
        remoteConfig.fetchAndActivate()

        // With nothing stored, the default 0 makes this the current epoch time, so the first start
        // always passes the 12-hour check.
        val lastPingTime = System.currentTimeMillis() - AppPrefs.getLong2("last_push_token_sync", 0L)
        if (lastPingTime > TimeUnit.HOURS.toMillis(12)) {
            Timber.d("Timeout (${lastPingTime / 1000} > 12h) since last token syncToken, report to app server again.")
            FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(TokenCompleteListener(app))
        }

        // ANDROID_ID is read once and cached in Defaults.androidId. An exception stores "", so the
        // read is retried on the next start.
        if (Defaults.androidId.isNullOrEmpty()) {
            Defaults.androidId = try {
                var androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
                if (TextUtils.isEmpty(androidId)) {
                    // If the secure setting is empty, the same key is read from system settings; a
                    // null from both is stored as well and is retried on the next start, just like
                    // "".
                    androidId = Settings.System.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
                }
                androidId
            } catch (ignore: Exception) {
                ""
            }
        }

        val androidId = Defaults.androidId
        // The property is the first character lowercased, e.g. an id starting with "B" gives "b";
        // a missing id gives "0".
        Analytics.setUserProperty("ug", if (!androidId.isNullOrEmpty()) androidId[0].lowercaseChar().toString() else "0")

        // report installed competitor apps
        // only inspect every 24 hours
        val lastInspectionPeriod = System.currentTimeMillis() - AppPrefs.getLong2("last_peers", 0L)
        if (lastInspectionPeriod > 86400000L) {
            try {
                val apps = RemoteConfigs.remoteConfig.getString("competitor_apps")
                if (apps.isNotEmpty()) {
                    val ids = apps.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val installedApps = ids.map {
                        try {
                            // Any returned info counts as installed; a missing package throws
                            // NameNotFoundException and counts as not installed.
                            app.packageManager.getPackageInfo(it, PackageManager.GET_GIDS) != null
                        } catch (e: PackageManager.NameNotFoundException) {
                            false
                        }
                    }.map { if (it) "1" else "0" }
                        .reversed()

                    // Reversing puts the first id in the last digit: for ids a,b,c with only a
                    // installed, the string is "001" and the property is "1"; with a and c
                    // installed, it is "101". Leading zeros drop in the decimal parse, and more
                    // than 19 ids can exceed Long, which ends in the catch below.
                    Analytics.setUserProperty("competitor", installedApps.joinToString("").toLong().toString())
                    // Stamped only after a non-empty list is reported, so an empty or failed check
                    // runs again on the next start.
                    AppPrefs.setLong("last_peers", System.currentTimeMillis())
                }
            } catch (e: Exception) {
                Timber.e("Failed to report peers.")
            }
        }

        // report user id
        val user = AppPrefs.user
        // With no stored user, an empty id goes to both Firebase and Crashlytics.
        val userId = user?.userId ?: ""
        val logger = Analytics.logger
        if (logger.enabled) {
            try {
                logger.firebaseAnalytics?.setUserId(userId)
            } catch (e: Throwable) {
            }
        }

        // report user id again by firebase crashlytics
        try {
            FirebaseCrashlytics.getInstance().setUserId(userId)
        } catch (e: Throwable) {
            Timber.e(e)
        }

        // report user group
        Analytics.setUserProperty("is_pro", AppPrefs.getBoolean2("premium_user", false).toString())
        Analytics.setUserProperty("noti_perm", if (NotificationManagerCompat.from(app).areNotificationsEnabled()) "granted" else "denied")
        Analytics.setUserProperty("push_type", AppPrefs.getString2("push_type", "all") ?: "all")
        Analytics.setUserProperty("device_id", DeviceId.getDeviceId(app.applicationContext))

        ReminderScheduler.applyReminderSetting(AppUtils.getAppContext())
    }
}
