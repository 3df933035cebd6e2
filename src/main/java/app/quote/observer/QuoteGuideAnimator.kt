package app.quote.observer

import android.animation.ValueAnimator
import android.widget.ImageView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteGuideFragment

/**
 * Moves or fades the swipe arrow on the guide screen from the animator's Float value.
 */
internal class QuoteGuideAnimator(
    private val type: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Type 0 sets translationX, an offset in pixels from the laid-out position. Type 1 sets
        // alpha. Other types throw NullPointerException. A frame is skipped if the view is gone.
        when (type) {
            0 -> {
                val float = animation.animatedValue as Float
                with(target as QuoteGuideFragment) {
                    view?.findViewById<ImageView>(R.id.swipe_arrow)?.apply { translationX = float }
                }
            }
            1 -> {
                val float = animation.animatedValue as Float
                with(target as QuoteGuideFragment) {
                    view?.findViewById<ImageView>(R.id.swipe_arrow)?.apply { alpha = float }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
