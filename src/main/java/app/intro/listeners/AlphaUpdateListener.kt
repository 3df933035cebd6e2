/*
 * Copies the current float value of an animator onto the alpha of the intro screen's visible
 * views. The fragment's step picks which views: the logo and three titles on step 0, otherwise the
 * quote text, author and author picture. Nothing happens once the fragment has no view or its view
 * lacks the content text.
 */
package app.intro.listeners

import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment

class AlphaUpdateListener(val fragment: IntroFragment) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val alpha = animation.animatedValue as Float

        if (fragment.view?.findViewById<TextView>(R.id.content) == null) return

        if (fragment.step == 0) {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.logo).alpha = alpha

            fragment.requireView().findViewById<TextView>(R.id.title_1).alpha = alpha
            fragment.requireView().findViewById<TextView>(R.id.title_2).alpha = alpha
            fragment.requireView().findViewById<TextView>(R.id.title_3).alpha = alpha
        } else {
            fragment.requireView().findViewById<TextView>(R.id.content).alpha = alpha
            fragment.requireView().findViewById<TextView>(R.id.author).alpha = alpha
            fragment.requireView().findViewById<ImageView>(R.id.author_pic).alpha = alpha
        }
    }
}
