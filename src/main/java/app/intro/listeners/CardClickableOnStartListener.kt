/*
 * Makes the intro card clickable again as soon as the animator it listens to starts, so clicks
 * resume at the start of that animation rather than its end; a missing view or card is ignored.
 */
package app.intro.listeners

import android.animation.Animator
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment

class CardClickableOnStartListener(val fragment: IntroFragment) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationStart(animator: Animator) {
        fragment.view?.findViewById<MaterialCardView>(R.id.card)?.isClickable = true
    }
}
