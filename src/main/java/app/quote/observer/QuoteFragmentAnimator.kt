/*
 * Animates the liked icon on the quote screen. Each frame's Float value is written to its scaleX,
 * scaleY and alpha alike, so it grows and fades in proportion.
 */
package app.quote.observer

import android.animation.ValueAnimator
import android.widget.ImageView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteFragment

internal class QuoteFragmentAnimator(
    private val type: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Types 0 and 1 apply the same three properties. The direction comes only from the
        // animator's value range. A value of 0.5 leaves the icon half size and half opaque; at 0
        // it is invisible and collapsed. Views are fetched per frame and skipped when the fragment
        // has no view. Other types throw.
        when (type) {
            0 -> {
                val float = animation.animatedValue as Float
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { scaleX = float }
                }
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { scaleY = float }
                }
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { alpha = float }
                }
            }
            1 -> {
                val float = animation.animatedValue as Float
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { scaleX = float }
                }
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { scaleY = float }
                }
                with(target as QuoteFragment) {
                    view?.findViewById<ImageView>(R.id.liked)?.apply { alpha = float }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
