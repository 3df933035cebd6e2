/*
 * Handles the intro's next button. On steps 0 to 3 it fades out the current step's views, then
 * plays a fade-in and a hold except when leaving step 3, and then commits the new step. On step 4
 * or later it starts a purchase of the popular product or, if none is found, finishes the intro.
 * The fragment's step changes only through the set's listeners, so during the animation it still
 * names the old step, which lets the alpha listener fade the old views. Analytics events are
 * logged for each advance and each purchase attempt.
 */
package app.intro.listeners

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.TextView
import app.Analytics
import app.config.AppPrefs
import app.ui.ext.navigateSafe
import com.google.android.material.card.MaterialCardView
import motivation.daily.quotes.R
import motivation.daily.quotes.ui.intro.IntroFragment
import java.util.concurrent.TimeUnit

class NextButtonClickListener(val fragment: IntroFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Cancelling the previous set runs its cancel and end listeners, which store that set's
        // target step, so a quick second tap reads the already advanced step below.
        fragment.animatorSet?.cancel()

        val step = fragment.step
        val count = 4

        val nextStep = step + 1
        // Example: step 0 gives nextStep 1 and an animated advance; step 4 gives 5, which falls to
        // the purchase branch.
        if (nextStep in 1..count) {
            val set = AnimatorSet()
            fragment.animatorSet = set

            // Has no target object; its values reach the views only through the alpha listener.
            val fadeOut = ObjectAnimator().apply {
                duration = 350L
                startDelay = 0L
                interpolator = LinearInterpolator()
                setFloatValues(1f, 0f)
                addUpdateListener(AlphaUpdateListener(fragment))
            }

            // Leaving the third step swaps the views at once, without a fade-in
            val stepIn: Array<ObjectAnimator> = if (fragment.step == 3) {
                fragment.updateStepViews()
                arrayOf()
            } else {
                val showStep = ObjectAnimator().apply {
                    duration = 500L
                    interpolator = LinearInterpolator()
                    addListener(IntroStartAnimatorListener(fragment))
                    setFloatValues(0f, 1f)
                    addUpdateListener(IntroStepUpdateListener(0, fragment))
                }
                val holdStep = ObjectAnimator().apply {
                    duration = 1400L
                    interpolator = LinearInterpolator()
                    setFloatValues(0f, 1f)
                    addUpdateListener(IntroStepUpdateListener(1, fragment))
                }
                arrayOf(showStep, holdStep)
            }

            // The fade-out always runs first; when stepIn is empty the set is the fade-out alone.
            set.playSequentially(fadeOut, *stepIn)
            fragment.animatorSet?.addListener(StepApplyAnimatorListener(fragment, nextStep))
            fragment.animatorSet?.addListener(StepRestoreAnimatorListener(fragment, nextStep))
            fragment.animatorSet?.start()

            if (nextStep == 4) {
                fragment.view?.findViewById<TextView>(R.id.next_text)?.text =
                    fragment.getString(R.string.start_now)
                // Two hours with a divisor of 2400 gives the interpolator a period of 3000, so the
                // pulse restarts roughly every 600 ms.
                val pulseDuration = TimeUnit.HOURS.toMillis(2L)
                val card = fragment.requireView().findViewById<MaterialCardView>(R.id.next_anim_card_view)
                card.visibility = View.VISIBLE
                card.alpha = 1f
                card.scaleX = 1f
                card.scaleY = 1f
                card.animate().apply {
                    setDuration(pulseDuration)
                    setInterpolator(SinePeriodInterpolator(pulseDuration, 2400))
                    scaleX(1.08f)
                    scaleY(1.5f)
                    alpha(0f)
                    start()
                }
            }

            // From step 0 this logs tutorial_1_next_clk and tutorial_2_imp.
            Analytics.logEvent("tutorial_${nextStep}_next_clk", null, null, null, fragment.abGroupParams)
            Analytics.logEvent("tutorial_${nextStep + 1}_imp", null, null, null, fragment.abGroupParams)
            if (nextStep == 3) {
                Analytics.logEvent("tutorial_complete", null, null, null, fragment.abGroupParams)
            }
            Analytics.logEvent("tutorial", "next", null, nextStep.toLong())
        } else {
            val skus = fragment.billingViewModel.skuDetailsListLiveData.value
            val popularSku = fragment.billingViewModel.popularSku
            val result = skus?.find { it.sku == popularSku }

            // With no product list, or no popular product in it, the intro ends without a purchase
            // flow.
            if (result == null || skus.isNullOrEmpty()) {
                AppPrefs.markProvisioned()
                fragment.navigateSafe(R.id.action_intro_fragment_to_snippetFragment)
            } else {
                fragment.billingViewModel.selectSku(result)
                fragment.billingViewModel.makePurchase(
                    fragment.requireActivity(),
                    result
                )
                Analytics.logEvent("iap_clk", popularSku, "tutorial_iap", null, fragment.abGroupParams)
                Analytics.logEvent("tutorial_iap_clk", popularSku, null, null, fragment.abGroupParams)
                Analytics.logEvent("first_open_iap_clk", popularSku)
            }
        }
    }
}
