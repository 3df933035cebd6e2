package app.ui.ext

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.lifecycle.AndroidViewModel

fun String?.isUrl(): Boolean = this != null && (startsWith("http://") || startsWith("https://"))

/**
 * The theme's drawable (or colour) for the attribute; transparent when the theme lacks it.
 */
fun Context.resolveDrawableAttr(@AttrRes attr: Int): Drawable {
    val attrs = obtainStyledAttributes(intArrayOf(attr))
    try {
        return attrs.getDrawable(0) ?: ColorDrawable(0)
    } finally {
        attrs.recycle()
    }
}

fun AndroidViewModel.applicationContext(): Context = getApplication()
