/*
 * Animator listener that makes the intro card button unclickable the moment its animation starts;
 * the repeat, end and cancel callbacks do nothing.
 */
package app.intro.listeners

import android.animation.Animator
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBFirstFragment

class IntroCardClickOffListener(private val fragment: IntroBFirstFragment): Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        // When the fragment has no view, either not yet created or already destroyed, the safe
        // calls skip the change.
        fragment.view?.findViewById<MaterialCardView>(R.id.btn)?.apply {
            isClickable = false
        }
    }
}
