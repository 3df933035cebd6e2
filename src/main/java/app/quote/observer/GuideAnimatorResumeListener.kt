/*
 * Starts the fragment's loopAnimatorSet when the watched animation ends; a cancelled animation
 * also ends, so the set still starts then unless isRunning is already false.
 */
package app.quote.observer

import android.animation.Animator
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

class GuideAnimatorResumeListener(private val fragment: QuoteGuideFragment) : android.animation.Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // loopAnimatorSet starts only while isRunning is true; a null set is skipped.
        if (fragment.isRunning) {
            fragment.loopAnimatorSet?.start()
        }

    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
