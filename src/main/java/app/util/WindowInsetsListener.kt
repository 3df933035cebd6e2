/*
 * Provides one stateless insets listener that many views can share.
 */
package app.util

import android.os.Build
import android.view.View
import android.view.WindowInsets
import androidx.annotation.RequiresApi

/**
 * WindowInsets and this listener interface only exist from API 20, so callers must check the
 * version first.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT_WATCH)
object WindowInsetsListener : View.OnApplyWindowInsetsListener {

    // Passes the insets through unchanged
    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
        return windowInsets
    }
}
