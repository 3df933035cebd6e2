package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.lifecycle.LiveData
import app.config.AppPrefs
import app.ui.ext.LiveEventObserver
import app.share2.DeviceId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.ext.LiveEvent
import motivation.daily.quotes.service.User
import push.SaveTokenContinuation
import timber.log.Timber
import java.util.Locale
import java.util.TimeZone

/**
 * The app's helpers, and the one holder of the application context (set when the app starts).
 */
object AppUtils {

    private lateinit var appContext: Context

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getAppContext(): Context = appContext

    @Volatile
    var isTokenSyncing = false

    fun openStartActivityAndCloseAllOtherActivities(context: Context) {
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(it)
        }
    }

    /**
     * Registers the push token with the app server (signing in first when needed), one sync at a
     * time.
     */
    fun syncPushToken(app: QuotesApp, token: String) {
        if (isTokenSyncing) return
        isTokenSyncing = true
        GlobalScope.launch(Dispatchers.IO) { SaveTokenContinuation(app, token)() }
    }

    /**
     * Signs in with the device id as the provider secret; the issued user is kept.
     */
    suspend fun autoLoginServer(context: Context): User? {
        val api = (context.applicationContext as QuotesApp).quotesApi()
        val response = api.requestProviderToken(mapOf("secret" to DeviceId.getDeviceId(context)))
        val user = response.data?.takeIf { response.code == 0 } ?: return null
        AppPrefs.user = user
        return user
    }

    suspend fun syncToken(context: Context, token: String) {
        val api = (context.applicationContext as QuotesApp).quotesApi()
        if (api.registerDevice(getDeviceData(context, token)).code == 0) {
            AppPrefs.setString("push_token", token)
            AppPrefs.setLong("last_push_token_sync", System.currentTimeMillis())
        }
    }

    fun getDeviceData(context: Context, token: String): Map<String, Any> = mapOf(
        "deviceId" to DeviceId.getDeviceId(context),
        "pushToken" to token,
        "platform" to "android",
        "osVersion" to Build.VERSION.RELEASE,
        "model" to Build.MODEL.orEmpty(),
        "appVersion" to context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
        "locale" to Locale.getDefault().toString(),
        "timezone" to TimeZone.getDefault().id
    )

    fun isNotNullOrEmpty(s: String?): Boolean = !s.isNullOrEmpty()

    fun assetExists(context: Context, path: String): Boolean =
        try {
            context.assets.open(path).close()
            true
        } catch (e: Exception) {
            false
        }

    fun parseColorOrNull(color: String): Int? =
        try {
            Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }

    /**
     * A LiveEvent fed by the source: each value the source takes reaches each observer once.
     */
    fun <T> toLiveEvent(source: LiveData<T>): LiveEvent<T> =
        LiveEvent<T>().apply { addSource(source, LiveEventObserver(this)) }

    fun getThemeColor(context: Context, attrId: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attrId, value, true)
        return value.data
    }

    /** Black or white, whichever reads on the colour. */
    fun getContrastColor(color: Int): Int = if (ColorUtils.calculateLuminance(color) > 0.5) Color.BLACK else Color.WHITE

    /** Dark status-bar icons (for a light background) or light ones. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)?.isAppearanceLightStatusBars = light
    }

    /**
     * A typeface from the app's assets, or null when the file is missing or unreadable.
     */
    fun loadTypeface(context: Context, path: String): Typeface? =
        try {
            Typeface.createFromAsset(context.assets, path)
        } catch (e: Exception) {
            null
        }

    /**
     * Starts the activity (a new task from a non-activity context); nothing when none can take it.
     */
    fun startActivitySafely(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "no activity for $intent")
        }
    }
}

/**
 * True while an activity of the app is started.
 */
val isAppActive: Boolean
    get() = QuotesApp.LifecycleCallbacks.startedActivities > 0
