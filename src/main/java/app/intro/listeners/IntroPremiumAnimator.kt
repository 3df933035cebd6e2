/*
 * Fades the premium intro screen by copying the animator's Float value into view alpha. Type 0
 * fades the logo alone. Type 1 fades every remaining control together: text, next, restore, sale
 * and both plan cards.
 */
package app.intro.listeners

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroPremiumFragment

internal class IntroPremiumAnimator(
    private val type: Int,
    private val target: Any,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val float = animation.animatedValue as Float
                with(target as IntroPremiumFragment) {
                    view?.findViewById<ImageView>(R.id.logo)?.apply { alpha = float }
                }
            }
            1 -> {
                val float = animation.animatedValue as Float
                with(target as IntroPremiumFragment) {
                    // Null entries, from a missing view or id, are skipped by the safe call, so
                    // the other views still update. Any type other than 0 or 1 throws
                    // NullPointerException.
                    listOf(
                            view?.findViewById<TextView>(R.id.content),
                            view?.findViewById<TextView>(R.id.next),
                            view?.findViewById<TextView>(R.id.restore_button),
                            view?.findViewById<TextView>(R.id.sale),
                            view?.findViewById<MaterialCardView>(R.id.month),
                            view?.findViewById<MaterialCardView>(R.id.year),
                    ).forEach { it?.alpha = float }
                }
            }
            else -> throw NullPointerException()
        }
    }
}
