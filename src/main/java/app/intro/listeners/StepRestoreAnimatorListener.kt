/*
 * Sets the fragment to the given step when the animator is cancelled, so an interrupted advance
 * still lands on its target step, matching the end listener.
 */
package app.intro.listeners

import android.animation.Animator
import motivation.daily.quotes.ui.intro.IntroFragment

class StepRestoreAnimatorListener(val fragment: IntroFragment, val step: Int) :
    Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {
        fragment.step = step
    }

    override fun onAnimationStart(animator: Animator) {}
}
