/*
 * Starts the fragment's animatorSet when the watched animation ends; a cancelled animation also
 * reaches this end callback, so isAnimating must already be false to stop the start.
 */
package app.quote.observer

import android.animation.Animator
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

class GuideAnimatorStartListener(private val fragment: QuoteGuideFragment) : android.animation.Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // animatorSet starts only while isAnimating is true; a null set is skipped.
        if (fragment.isAnimating) {
            fragment.animatorSet?.start()
        }
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {
    }
}
