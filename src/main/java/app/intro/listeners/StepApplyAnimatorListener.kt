/*
 * Stores the given step on the fragment when the animator ends; a cancelled Android animator also
 * reports its end, so this runs after cancellation too.
 */
package app.intro.listeners

import android.animation.Animator
import motivation.daily.quotes.ui.intro.IntroFragment

class StepApplyAnimatorListener(val fragment: IntroFragment, val step: Int) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        fragment.step = step
    }

    override fun onAnimationRepeat(animator: Animator) {}
}
