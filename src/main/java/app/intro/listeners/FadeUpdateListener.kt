package app.intro.listeners

import android.animation.ValueAnimator
import android.view.View
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroBFirstFragment

/**
 * Kind 1 sets the target view's alpha to the animated value; kind 0 fades the continue card of the
 * target IntroBFirstFragment (absent views are skipped). Other kinds throw.
 */
internal class FadeUpdateListener(
    private val kind: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val float = animation.animatedValue as Float
        when (kind) {
            0 -> (target as IntroBFirstFragment).view?.findViewById<MaterialCardView>(R.id.btn)?.alpha = float
            1 -> (target as View).alpha = float
            else -> throw NullPointerException()
        }
    }
}
