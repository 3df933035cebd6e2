package app.quote.observer

import android.animation.ValueAnimator
import android.view.View

/**
 * Sets the animated Float as the view's alpha (the guide fading out).
 */
class ViewFadeUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        view.alpha = animator.animatedValue as Float
    }
}
