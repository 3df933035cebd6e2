/*
 * Fades intro-screen views by writing the animator's current value to their alpha. Type 0 drives
 * the logo; type 1 drives the content text and the next button together, so they fade in step.
 */
package app.intro.listeners

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment

internal class IntroFragmentAnimator(
    private val type: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Views are looked up on every frame. If the fragment has no view or an id is missing,
        // that frame does nothing. The animated value must be a Float, and any other type throws.
        when (type) {
            0 -> {
                val float = animation.animatedValue as Float
                with(target as IntroFragment) {
                    view?.findViewById<ImageView>(R.id.logo)?.apply { alpha = float }
                }
            }
            1 -> {
                val float = animation.animatedValue as Float
                with(target as IntroFragment) {
                    view?.findViewById<TextView>(R.id.content)?.apply { alpha = float }
                }
                with(target as IntroFragment) {
                    view?.findViewById<TextView>(R.id.next)?.apply { alpha = float }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
