/*
 * Makes the sticky headers drawn by StickHeaderItemDecoration respond to taps. Every touch passes
 * through onInterceptTouchEvent into a GestureDetector. A single tap that lands inside one of the
 * decoration's stored header views is replayed into that view tree, plays a click sound and is
 * consumed, so the row underneath does not get it. Double taps are consumed too.
 */
package motivation.daily.quotes.ui.views

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.SoundEffectConstants
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class StickHeaderTouchListener(val recyclerView: RecyclerView, val itemDecoration: StickHeaderItemDecoration): RecyclerView.OnItemTouchListener {

    var gestureDetector = GestureDetector(recyclerView.context, TapListener())

    /**
     * When the detector reports a handled tap, this returns true and RecyclerView sends the rest
     * of the gesture to onTouchEvent, which ignores it.
     */
    override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(motionEvent)
    }

    override fun onTouchEvent(recyclerView: RecyclerView, e: MotionEvent) {
        // Ignore
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Ignore
    }

    inner class TapListener: GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val (position, view) = findHeaderFromEvent(event)

            // -1 with a null view means the tap missed every stored header.
            if(position != -1 && view != null) {
                performClickInView(view, event)
                recyclerView.playSoundEffect(SoundEffectConstants.CLICK)
                return true
            }

            return false
        }

        /**
         * Returning true makes the detector report the second tap as handled, so it is intercepted
         * from the list as well.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Children are visited before their parent, and x and y stay in list coordinates, matching
         * a header laid out at (0, 0); each hit rect is moved into the header's coordinates.
         */
        fun performClickInView(view: View, event: MotionEvent) {

            if (view is ViewGroup) {
                val children = view.childCount
                for (i in 0 until children) {
                    performClickInView(view.getChildAt(i), event)
                }
            }

            val x = event.x.toInt()
            val y = event.y.toInt()
            val hitRect = Rect()
            view.getHitRect(hitRect)
            // Adds the offset of each ancestor except the outermost one, the header root, which is
            // laid out at (0, 0).
            var parent = view.parent as? View
            while (parent?.parent is View) {
                hitRect.offset(parent.left, parent.top)
                parent = parent.parent as View
            }

            // A click fires only when the view is visible, accepts the dispatched event, and has a
            // non-empty hit rect containing the point. For example, a button whose rect is (16,
            // 8)–(96, 40) is clicked by a tap at (20, 10).
            if (view.visibility == View.VISIBLE && view.dispatchTouchEvent(event)) {
                if (hitRect.left < hitRect.right && hitRect.top < hitRect.bottom) {
                    if (x >= hitRect.left && x < hitRect.right && y >= hitRect.top && y < hitRect.bottom) {
                        view.performClick()
                    }
                }
            }
        }

        /**
         * The returned position is the view's index in the map's insertion order, not an adapter
         * position. Bounds include all four edges, and the first matching entry wins.
         */
        private fun findHeaderFromEvent(event: MotionEvent): Pair<Int, View?> {
            val x = event.x
            val y = event.y

            val headerViews = itemDecoration.headerViews
            headerViews.entries.forEach {
                val view = it.value
                val translationX = view.translationX
                val translationY = view.translationY
                val viewLeft = view.left + translationX
                val viewTop = view.top + translationY
                val viewRight = view.right + translationX
                val viewBottom = view.bottom + translationY

                if(x >= viewLeft && x <= viewRight && y >= viewTop && y <= viewBottom) {
                    val position = itemDecoration.headerViews.values.indexOf(view)
                    return position to view
                }
            }

            return -1 to null
        }

    }
}
