package app.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.WindowCompat
import androidx.lifecycle.LiveData
import app.config.AppPrefs
import app.ui.ext.LiveEventObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.data.db.QuoteThemeEntities
import motivation.daily.quotes.ext.LiveEvent
import motivation.daily.quotes.service.User
import push.SaveTokenContinuation
import timber.log.Timber
import java.io.File
import java.io.IOException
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
     * The quote drawn on its theme as its page shows it (background, font, colours, sizes,
     * alignment, side margins, shadow; the author 16 dp below the centred text), screen-sized, in a
     * PNG under the cache's share/ folder (the FileProvider's path). Its file Uri, or null when it
     * cannot be written.
     */
    fun buildShareUri(context: Context, theme: QuoteThemeEntities, quote: QuoteEntities): Uri? {
        val metrics = context.resources.displayMetrics
        val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val background = theme.bgDrawable
            ?: ColorDrawable(theme.bgName?.let { parseColorOrNull(it) } ?: getThemeColor(context, R.attr.colorPrimary))
        canvas.drawBitmap(background.toBitmap(bitmap.width, bitmap.height), 0f, 0f, null)
        val margin = (theme.hSpace?.toInt() ?: 24) * metrics.density
        val font = (AppPrefs.getString2("theme_font_path", null) ?: theme.fontName)?.let { loadTypeface(context, "theme/ttf/$it") }
        // "offsetX,offsetY,blur" in dp
        val shadow = theme.shadow?.split(",")?.map { it.toFloat() * metrics.density }
        fun layout(text: String, sizeSp: Float, alignment: Int?, lineSpacing: Float): StaticLayout {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            paint.color = theme.getFontColor(context)
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp, metrics)
            paint.typeface = font
            if (shadow != null) paint.setShadowLayer(shadow[2], shadow[0], shadow[1], theme.getShadowColor(context))
            val align = when (alignment) {
                0 -> Layout.Alignment.ALIGN_NORMAL
                2 -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
            return StaticLayout(text, paint, (bitmap.width - 2 * margin).toInt(), align, lineSpacing, 0f, true)
        }
        val contentSize = theme.contentSize ?: 24f
        val content = layout(quote.text, contentSize, theme.contentAlignment, (theme.contentLineSpacing ?: 29.5f) / contentSize)
        val author = quote.author?.takeIf { it.isNotEmpty() }?.let { layout("-$it", theme.authorSize ?: 20f, theme.authAlignment, 1f) }
        canvas.translate(margin, (bitmap.height - content.height) / 2f)
        content.draw(canvas)
        canvas.translate(0f, content.height + 16 * metrics.density)
        author?.draw(canvas)
        return try {
            val file = File(context.cacheDir, "share/quote_${quote.id}.png")
            file.parentFile?.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Timber.e(e, "failed to write the share image")
            null
        }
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
