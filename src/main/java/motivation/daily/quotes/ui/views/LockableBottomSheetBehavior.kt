/*
 * Extends the Material bottom-sheet behavior so that user drags on the sheet never reach the base
 * class's dragging logic. Each touch and nested-scroll override answers without calling super, so
 * these gestures are left to the sheet's content.
 */
package motivation.daily.quotes.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The no-argument constructor serves creation in code, and the (Context, AttributeSet) one lets
 * CoordinatorLayout create the behavior from a layout_behavior attribute in XML.
 */
class LockableBottomSheetBehavior<V : View>: BottomSheetBehavior<V> {
        constructor() : super()
        constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

        /**
         * Returning false declines nested scrolling for the gesture, so the coordinator does not
         * route that scroll's later pre-scroll and fling calls here.
         */
        override fun onStartNestedScroll(
                coordinatorLayout: CoordinatorLayout,
                child: V,
                directTargetChild: View,
                target: View,
                axes: Int,
                type: Int
        ): Boolean {
            return false
        }

    /**
     * False leaves the fling entirely to the scrolling child.
     */
    override fun onNestedPreFling(
            coordinatorLayout: CoordinatorLayout,
            child: V,
            target: View,
            velocityX: Float,
            velocityY: Float
    ): Boolean {
        return false
    }

        override fun onStopNestedScroll(
                coordinatorLayout: CoordinatorLayout,
                child: V,
                target: View,
                type: Int
        ) {
            // Ignore
        }

        /**
         * consumed is left untouched, so the inner scrolling content keeps the whole of dy.
         */
        override fun onNestedPreScroll(
                coordinatorLayout: CoordinatorLayout,
                child: V,
                target: View,
                dx: Int,
                dy: Int,
                consumed: IntArray,
                type: Int
        ) {
            // Ignore
        }

    /**
     * Never intercepting means touches pass straight to the sheet's children, and the sheet itself
     * is never dragged.
     */
    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean {
        return false
    }

}
