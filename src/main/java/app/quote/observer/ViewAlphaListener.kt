/*
 * Applies an animator's value, which must be a Float or the cast throws, as the alpha of each
 * non-null image view. A view takes taps only while that value is above 0.5, so faded-out controls
 * stop responding.
 */
package app.quote.observer

import android.animation.ValueAnimator
import android.widget.ImageView

class ViewAlphaListener(val views: ArrayList<ImageView?>) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        (animator.animatedValue as Float).let { value ->
            views.forEach {
                it?.alpha = value
                it?.isClickable = value > 0.5f
            }
        }
    }
}
