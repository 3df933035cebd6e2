/*
 * Puts the guide image back at zero offset and full opacity when the watched animation ends, so
 * the next run starts from there.
 */
package app.quote.observer

import android.animation.Animator
import android.widget.ImageView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

class GuideImageResetListener(private val fragment: QuoteGuideFragment) : android.animation.Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // Uses the nullable view, so nothing happens once the fragment has no view.
        fragment.view?.findViewById<ImageView>(R.id.guide_image)?.translationX = 0f
        fragment.view?.findViewById<ImageView>(R.id.guide_image)?.alpha = 1f
    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
