/*
 * Refreshes the intro fragment's step views when the attached animator starts; in the next-button
 * sequence this is the fade-in, which starts once the fade-out has finished.
 */
package app.intro.listeners

import android.animation.Animator
import motivation.daily.quotes.ui.intro.IntroFragment

class IntroStartAnimatorListener(val fragment: IntroFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {
        fragment.updateStepViews()
    }
}
