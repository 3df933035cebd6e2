/*
 * Plays a gesture hint in which three animators run back to back, each lasting 1000 ms, with a
 * 1000 ms delay before the first, so one pass takes 4000 ms. The animators have no target. The
 * first two feed their values to QuoteGuideAnimator listeners tagged 0 and 1, and the third hands
 * its lifecycle events to GuideImageResetListener. stopAnimations clears the running flags and
 * cancels and drops both sets, and onDestroyView calls it so nothing keeps animating past the
 * view's lifetime.
 */
package motivation.daily.quotes.ui.quote

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.fragment.app.createViewModelLazy
import app.quote.observer.GuideAnimatorStartListener
import app.quote.observer.GuideImageResetListener
import app.quote.observer.ThemeColorObserver
import app.ui.ext.AnimatorFactory
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.base.BaseFragment
import app.quote.observer.QuoteGuideAnimator

class QuoteGuideFragment : BaseFragment() {
    private val viewModel by createViewModelLazy(
        QuoteViewModel::class,
        { requireActivity().viewModelStore },
        { getViewModelFactory() }
    )

    /**
     * Starts true, and stopAnimations is the only method here that clears it or isRunning.
     */
    var isAnimating = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_quote_guide
    }

    fun stopAnimations() {
        isAnimating = false
        isRunning = false
        animatorSet?.cancel()
        loopAnimatorSet?.cancel()
        animatorSet = null
        loopAnimatorSet = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        stopAnimations()
    }

    var isRunning = true
    var animatorSet: AnimatorSet? = null
    var loopAnimatorSet: AnimatorSet? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Travels from 0 to the negative of dpToPx(86f) measured on the gesture view, after a 1000
        // ms start delay.
        val moveAnimator = ObjectAnimator().apply {
            startDelay = 1000
            duration = 1000
            AnimatorFactory.configure(this)
            setFloatValues(
                0f,
                -requireView().findViewById<ImageView>(R.id.gesture).dpToPx(86f)
            )
            addUpdateListener(
                QuoteGuideAnimator(
                    0,
                    this@QuoteGuideFragment
                )
            )
        }


        val fadeAnimator = ObjectAnimator().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            setFloatValues(1f, 0f)
            addUpdateListener(
                QuoteGuideAnimator(
                    1,
                    this@QuoteGuideFragment
                )
            )
        }


        val finalAnimator = ObjectAnimator().apply {
            duration = 1000
            interpolator = LinearInterpolator()
            setFloatValues(1f, 0f)
            addListener(GuideImageResetListener(this@QuoteGuideFragment))
        }

        // Cancels any set still referenced before the field is overwritten, so an old set cannot
        // keep running unreachable.
        animatorSet?.cancel()
        animatorSet = AnimatorSet().apply {
            playSequentially(
                moveAnimator,
                fadeAnimator,
                finalAnimator
            )
        }
        // The listener is attached before start() so it receives the set's start event.
        animatorSet?.addListener(GuideAnimatorStartListener(this@QuoteGuideFragment))
        animatorSet?.start()

        viewModel.selectedTheme.observe(viewLifecycleOwner, ThemeColorObserver(this))
    }
}
