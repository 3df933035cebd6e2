/*
 * Fades a set of image views to an animator's float value on every frame, keeping them clickable
 * only above half opacity, and also re-applies window setup for the host activity on every frame.
 */
package app.quote.observer

import android.animation.ValueAnimator
import android.widget.ImageView
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import app.ui.ext.setupWindow

class PagerFadeListener(val fragment: QuoteViewPagerFragment, val views: ArrayList<ImageView?>) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        (animator.animatedValue as Float).let { value ->
            views.forEach {
                it?.alpha = value
                // Example: at exactly 0.5 a view shows at half alpha but ignores taps; at 0.51 it
                // becomes clickable.
                it?.isClickable = value > 0.5f
            }
            // Skipped while the fragment has no activity.
            fragment.activity?.let { setupWindow(it, false) }
        }
    }
}
