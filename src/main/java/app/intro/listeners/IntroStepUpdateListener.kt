package app.intro.listeners

import android.animation.ValueAnimator
import android.view.View
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment

/**
 * Fades in the step views that IntroFragment.updateStepViews reset to alpha 0: kind 0 the quote
 * and its picture, kind 1 (the slower hold that follows) the author line. Other kinds throw.
 */
internal class IntroStepUpdateListener(
    private val kind: Int,
    private val fragment: IntroFragment,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val float = animation.animatedValue as Float
        val ids = when (kind) {
            0 -> listOf(R.id.content, R.id.author_pic)
            1 -> listOf(R.id.author)
            else -> throw NullPointerException()
        }
        ids.forEach { fragment.view?.findViewById<View>(it)?.alpha = float }
    }
}
