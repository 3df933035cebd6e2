package app.quote.observer

import android.animation.Animator
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

class GuideAnimatorResumeListener(private val fragment: QuoteGuideFragment) : android.animation.Animator.AnimatorListener {
    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        // resumeAnimatorSet starts only while resumeAnimate is true; a null set is skipped.
        if (fragment.resumeAnimate) {
            fragment.resumeAnimatorSet?.start()
        }

    }

    override fun onAnimationCancel(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
    }
}
