/*
 * Animator listener that forces the intro card button to full opacity when its animation ends; the
 * other callbacks do nothing.
 */
package app.intro.listeners

import android.animation.Animator
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBFirstFragment

class IntroCardFadeInListener(private val fragment: IntroBFirstFragment): Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // Android also calls onAnimationEnd after a cancel, so the card ends fully opaque even
        // when the fade is cut short.
        fragment.view?.findViewById<MaterialCardView>(R.id.btn)?.apply {
            alpha = 1f
        }
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
