package app.quote.observer

import android.animation.ValueAnimator
import android.widget.ImageView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

/**
 * The swipe demo of the guide (page 1): kinds 0-2 press, 3-5 release. Kinds 0 and 3 scale the hand
 * (gesture), 1 and 4 fade the touch point (pointer_icon) in and out, 2 and 5 scale it. Nothing
 * changes once the guide has no view.
 */
class GuideAnimatorUpdateListener(private val kind: Int, private val guide: QuoteGuideFragment) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        val view = guide.view?.findViewById<ImageView>(if (kind % 3 == 0) R.id.gesture else R.id.pointer_icon) ?: return
        if (kind % 3 == 1) {
            view.alpha = value
        } else {
            view.scaleX = value
            view.scaleY = value
        }
    }
}
