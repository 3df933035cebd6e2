/*
 * Works out the horizontal screen offset for a bubble popup, which keeps margin pixels from the
 * screen edges. The bubble is centred either on the screen or under the anchor view. The class
 * also holds the popup window that PopupDismissListener closes.
 */
package app.ui.bubble

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.PopupWindow
import app.ui.ext.dip
import app.ui.ext.getScreenWidth

class BubblePopupHelper(val context: Context) {
    var mode = MODE_NORMAL
    var arrowPosition = 4
    var bubbleView: BubbleLayout? = null
    lateinit var mPopupWindow: PopupWindow
    private val handler = Handler(Looper.getMainLooper())
    var margin = context.dip(10)

    fun calculateHorizontalOffset(anchorLocation: IntArray, anchorWidth: Int, bubbleWidth: Int): Int {
        val width = context.getScreenWidth()
        return if (mode != MODE_FOLLOW_ANCHOR_VIEW) {
            val x = width / 2 - bubbleWidth / 2
            if (x - margin < 0) margin else x
        } else {
            val centerX = anchorLocation[0] + anchorWidth / 2
            when {
                // Example: screen 1080, margin 30, anchor x 1000 with width 60 and bubble 300 give
                // a centre of 1030. Since 1180 > 1050, the bubble moves left to 750.
                centerX + bubbleWidth / 2 > width - margin -> width - margin - bubbleWidth
                anchorLocation[0] + anchorWidth / 2 - bubbleWidth / 2 - margin < 0 -> margin
                else -> anchorLocation[0] + anchorWidth / 2 - bubbleWidth / 2
            }
        }
    }

    companion object {
        const val MODE_NORMAL = 0
        const val MODE_FOLLOW_ANCHOR_VIEW = 1
    }
}
