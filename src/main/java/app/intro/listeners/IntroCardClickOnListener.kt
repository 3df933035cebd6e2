/*
 * Animator listener that makes the intro card button clickable again as soon as its animation
 * starts; the repeat, end and cancel callbacks do nothing.
 */
package app.intro.listeners

import android.animation.Animator
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBFirstFragment

class IntroCardClickOnListener(private val fragment: IntroBFirstFragment): Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        // Without a fragment view or a matching button the safe calls leave the state unchanged.
        fragment.view?.findViewById<MaterialCardView>(R.id.btn)?.apply {
            isClickable = true
        }
    }
}
