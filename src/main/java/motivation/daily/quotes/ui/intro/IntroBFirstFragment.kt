/*
 * Builds the first intro page: it gives its headings and subtitle a medium typeface, makes the
 * continue control advance the pager, and then plays a fade-in. The fade reveals three headings
 * one after another and ends with the continue control. The fade runs as an AnimatorSet of plain
 * ObjectAnimators whose 0-to-1 values are passed on by FadeUpdateListener. Card click listeners
 * are attached both to the set and to its last animator, so they react to the reveal starting and
 * ending.
 */
package motivation.daily.quotes.ui.intro

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.intro.listeners.IntroCardClickOffListener
import app.intro.listeners.IntroCardClickOnListener
import app.intro.listeners.IntroCardFadeInListener
import app.intro.listeners.IntroNextClickListener
import kotlinx.android.synthetic.main.fragment_intro_b_first.*
import motivation.daily.quotes.R
import app.intro.listeners.FadeUpdateListener

class IntroBFirstFragment : BaseIntroBFragment() {
    override fun getLayoutId() = R.layout.fragment_intro_b_first
    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // If the font asset can't be loaded, this is null and setTypeface falls back to the
        // default typeface instead of failing.
        val typefaceBold = try {
            Typeface.createFromAsset(context.assets, "theme/ttf/MuktaMahee-Medium.ttf")
        } catch (e: Exception) {
            null
        }

        listOf(heading1, heading2, heading3, subtitle).forEach { textView ->
            textView.setTypeface(typefaceBold)
        }

        clickContinue.setOnClickListener(IntroNextClickListener(this))

        // The animators have no target or property, so each 0-to-1 value over 700 ms has an effect
        // only through its FadeUpdateListener.
        val fadeInLabels = listOf(heading1, heading2, heading3).map { view ->
            ObjectAnimator().apply {
                duration = 700L
                interpolator =
                    FastOutSlowInInterpolator()
                setFloatValues(0f, 1f)
                addUpdateListener(FadeUpdateListener(1, view))
            }
        }

        // The final step reports its progress to the fragment itself rather than to a heading
        // view, and it gets its own click listener.
        val fadeInContinue =
            ObjectAnimator().apply {
                duration = 700L
                interpolator = FastOutSlowInInterpolator()
                setFloatValues(0f, 1f)
                addListener(IntroCardClickOnListener(fragment = this@IntroBFirstFragment))
                addUpdateListener(FadeUpdateListener(0, this@IntroBFirstFragment))
            }

        val fadeTransition = AnimatorSet()

        // The set runs heading1, heading2, heading3 and then the continue fade, so the whole
        // reveal takes 4 × 700 = 2800 ms.
        fadeTransition.playSequentially(*fadeInLabels.toTypedArray(), fadeInContinue)

        // Listeners are added before start() so they also receive the set's start event.
        fadeTransition.run {
            addListener(IntroCardClickOffListener(fragment = this@IntroBFirstFragment))
            addListener(IntroCardFadeInListener(fragment = this@IntroBFirstFragment))
            start()
        }
    }
}
