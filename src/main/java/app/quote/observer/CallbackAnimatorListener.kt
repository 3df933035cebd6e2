/*
 * Runs the given callback whenever the attached animator ends, including after a cancel, since a
 * cancelled animator also reports its end.
 */
package app.quote.observer

import android.animation.Animator

class CallbackAnimatorListener(private val callback: () -> Unit) : android.animation.Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        callback()
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
