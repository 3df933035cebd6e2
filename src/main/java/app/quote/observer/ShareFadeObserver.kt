/*
 * Fades the share and favorite icons in or out over 100 ms when the observed flag changes. The
 * share icon's alpha decides whether to act: a show request while it is fully opaque returns
 * without animating, and so does a hide request while it is fully transparent. A linear animator
 * runs from 0 to 1 or from 1 to 0 and passes each frame to ViewAlphaListener for both views.
 */
package app.quote.observer

import android.animation.ObjectAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.lifecycle.Observer
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.quote.QuoteFragment

class ShareFadeObserver(private val quoteFragment: QuoteFragment) : Observer<Boolean> {
    override fun onChanged(show: Boolean) {
        quoteFragment.apply {
            // Only an exact 1f or 0f stops the request, so a partly faded icon restarts from the
            // start value of the new fade.
            if (show == true) {
                if (requireView().findViewById<ImageView>(
                        R.id.share
                    ).alpha == 1f
                ) {
                    return
                }
            }
            if (show == false) {
                if (requireView().findViewById<ImageView>(
                        R.id.share
                    ).alpha == 0f
                ) {
                    return
                }
            }
            arrayListOf<ImageView?>(
                requireView().findViewById(R.id.share),
                requireView().findViewById(R.id.favorite)
            ).also { container ->
                val alphaAnimator = ObjectAnimator().apply {
                    duration = 100
                    startDelay = 0
                    if (show == true) {
                        setFloatValues(0f, 1f)
                        interpolator = LinearInterpolator()
                    } else {
                        setFloatValues(1f, 0f)
                        interpolator = LinearInterpolator()
                    }
                    addUpdateListener(ViewAlphaListener(container))
                }
                alphaAnimator.start()
            }
        }
    }
}
