package app.util

import android.content.Context
import android.graphics.Color
import android.util.TypedValue

/**
 * The app's helpers, and the one holder of the application context (set when the app starts).
 */
object AppUtils {

    private lateinit var appContext: Context

    fun setAppContext(context: Context) {
        appContext = context.applicationContext
    }

    fun getAppContext(): Context = appContext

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

    fun getThemeColor(context: Context, attrId: Int): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(attrId, value, true)
        return value.data
    }
}
