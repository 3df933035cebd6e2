/*
 * Forces the intro card to full opacity when its animator ends. A cancelled Android animator also
 * reports its end, so the card ends fully opaque even if the fade was interrupted.
 */
package app.intro.listeners

import android.animation.Animator
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment

class CardFadeInAnimatorListener(val fragment: IntroFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        fragment.view?.findViewById<MaterialCardView>(R.id.card)?.alpha = 1f
    }

    override fun onAnimationCancel(animator: Animator) {}

    override fun onAnimationStart(animator: Animator) {}
}
