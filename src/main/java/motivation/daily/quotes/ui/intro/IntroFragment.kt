/*
 * Runs a three-step onboarding tutorial and then swaps in the premium offer screen. onViewCreated
 * sets fonts, logs analytics and may open a policy dialog. It then sets step to 0 and starts an
 * animator set that plays three dot animators in turn, then a content animator, while the next
 * icon keeps oscillating. The step counter is shared with listener objects that receive this
 * fragment. updateStepViews reads it to fill the content, author picture and author views, and at
 * step 3 it replaces vContent with the premium fragment. onDestroyView cancels the running
 * animations.
 */
package motivation.daily.quotes.ui.intro

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.google.android.material.card.MaterialCardView
import app.Analytics
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import motivation.daily.quotes.iap.BillingViewModel
import app.intro.listeners.CardClickableOffStartListener
import app.intro.listeners.CardClickableOnStartListener
import app.intro.listeners.CardFadeInAnimatorListener
import app.intro.listeners.NextButtonClickListener
import motivation.daily.quotes.ui.base.BaseFragment
import app.ui.ext.setupWindow
import app.intro.listeners.IntroFragmentAnimator
import app.intro.listeners.FadeUpdateListener
import java.util.concurrent.TimeUnit

class IntroFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_intro

    /**
     * Volatile, so a write on one thread is seen by reads on another. -1 means no step has
     * started; onViewCreated sets 0, and updateStepViews handles 0 to 3.
     */
    @Volatile
    internal var step = -1

    /**
     * One instance is created with this fragment, and that same instance is placed into vContent
     * at step 3.
     */
    private val premiumFragment = IntroPremiumFragment()

    /**
     * Activity-scoped, so this is the same BillingViewModel instance that IntroPremiumFragment
     * gets through its own activityViewModels declaration.
     */
    val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }

    /**
     * Rebuilt from AppPrefs on every read: "a" when the device is in test group A, otherwise "b".
     */
    val abGroupParams: Map<String, String>
        get() = mapOf("iap_ab_group" to if (AppPrefs.isDeviceTestA()) "a" else "b")

    /**
     * Returns early when the view is gone or lacks content or author views. Each updated view is
     * made visible with alpha 0, so it stays unseen until something raises its alpha; any step
     * outside 0 to 3 gives empty text.
     */
    fun updateStepViews() {
        val view = this.view ?: return
        if (view.findViewById<TextView>(R.id.content) == null) {
            return
        }
        if (view.findViewById<TextView>(R.id.author) == null) {
            return
        }
        // At step 3 the tutorial views are not filled; the whole content area is replaced.
        // commitAllowingStateLoss lets the replace go through even after state is saved, but that
        // change may be lost on restore.
        if (step == 3) {
            parentFragmentManager.beginTransaction().apply {
                replace(R.id.vContent, premiumFragment)
                commitAllowingStateLoss()
            }
            return
        }
        view.findViewById<TextView>(R.id.content)!!.apply {
            visibility = View.VISIBLE
            text = when (step) {
                0 -> getString(R.string.tutorial_begin)
                1 -> getString(R.string.tutorial_for_you)
                2 -> getString(R.string.tutorial_interesting)
                else -> ""
            }
            alpha = 0f
        }
        view.findViewById<ImageView>(R.id.author_pic)!!.apply {
            visibility = View.VISIBLE
            setImageResource(
                when (step) {
                    0 -> R.drawable.tutorial_begin
                    1 -> R.drawable.tutorial_for_you
                    2 -> R.drawable.tutorial_interesting
                    else -> 0
                }
            )
            alpha = 0f
        }
        view.findViewById<TextView>(R.id.author)!!.apply {
            visibility = View.VISIBLE
            text = when (step) {
                0 -> getString(R.string.label_app_name_tutorial_name_with_ver)
                1 -> getString(R.string.label_date)
                2 -> getString(R.string.label_app_name_with_ver)
                else -> ""
            }
            alpha = 0f
        }
    }

    /**
     * Kept as a field so onViewCreated can cancel an earlier set and onDestroyView can stop the
     * current one.
     */
    var animatorSet: AnimatorSet? = null

    /**
     * Stops the set and the view-property animations on next_icon and vCard; the two-hour
     * next_icon loop would otherwise keep running.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        animatorSet?.cancel()
        requireView().findViewById<ImageView>(R.id.next_icon)!!.animate().cancel()
        requireView().findViewById<MaterialCardView>(R.id.vCard)!!.animate().cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = requireActivity()
        setupWindow(activity, false)

        Analytics.logEvent("tutorial_begin", analyticsParams = abGroupParams)
        Analytics.logEvent("tutorial", "next", null, 0L)

        requireView().findViewById<View>(R.id.btnNext)!!.setOnClickListener(
                NextButtonClickListener(
                        this))

        val ctx = requireContext()

        // If the asset can't be loaded, the typeface is null and the text views use the default
        // typeface.
        val ttfLeagueSpartan = try {
            Typeface.createFromAsset(ctx.assets, "theme/ttf/LeagueSpartan-Bold.ttf")
        } catch (e: Exception) {
            null
        }
        listOf<TextView>(
                requireView().findViewById(R.id.tvBtnNext),
                requireView().findViewById(R.id.tvDot1),
                requireView().findViewById(R.id.tvDot2),
                requireView().findViewById(R.id.tvDot3),
                requireView().findViewById(R.id.content),
                requireView().findViewById(R.id.author)
        ).forEach { tv -> tv.typeface = ttfLeagueSpartan }

        // The dialog opens while the stored value is missing or true, so it keeps showing until
        // false is saved under "dialog_policy_show".
        val shouldShowPolicyDialog = AppPrefs.getBoolean2("dialog_policy_show", true)
        if (shouldShowPolicyDialog) {
            navigateSafe(R.id.dlgPolicyAgree)
        }

        //transit to step 0.
        animatorSet?.cancel()

        // The set is created and step is set to 0 before start(), so the listeners attached below
        // see step 0.
        animatorSet = AnimatorSet()
        step = 0

        val dotBlinkingAnimators = listOf<TextView>(
                requireView().findViewById(R.id.tvDot1),
                requireView().findViewById(R.id.tvDot2),
                requireView().findViewById(R.id.tvDot3)
        ).map { dot ->
            ObjectAnimator().apply {
                duration = 1050
                interpolator = AccelerateDecelerateInterpolator()
                setFloatValues(0f, 1f)
                addUpdateListener(FadeUpdateListener(1, dot))
            }
        }

        val contentExpandingAnimator = ObjectAnimator().apply {
            duration = 1050
            interpolator = AccelerateDecelerateInterpolator()
            setFloatValues(0f, 1f)
            addListener(CardClickableOnStartListener(this@IntroFragment))
            addUpdateListener(IntroFragmentAnimator(0, this@IntroFragment))
        }

        // Sequential play runs tvDot1, tvDot2 and tvDot3 for 1050 ms each, then the content
        // animator for 1050 ms, which is 4200 ms in all. The two listeners added next are attached
        // to the whole set, not to a single animator.
        animatorSet?.playSequentially(*dotBlinkingAnimators.toTypedArray(), contentExpandingAnimator)
        animatorSet?.addListener(CardClickableOffStartListener(this@IntroFragment))
        animatorSet?.addListener(CardFadeInAnimatorListener(this@IntroFragment))
        animatorSet?.start()

        // Two hours is 7,200,000 ms, and 7,200,000 / 600 gives 12,000 cycles, so each swing takes
        // 600 ms. The icon starts at -4dp and the target is 0, so the sine output moves it between
        // -8dp and 0dp.
        val loopDuration = TimeUnit.HOURS.toMillis(2)
        requireView().findViewById<View>(R.id.next_icon)!!.apply {
            translationX = -requireView().findViewById<View>(R.id.next_icon)!!.dpToPx(4).toFloat()
        }
        requireView().findViewById<ImageView>(R.id.next_icon)!!.animate()
                .apply {
                    duration = loopDuration
                    interpolator = CycleInterpolator(loopDuration / 600.toFloat())
                    translationX(0f)
                }
                .start()
    }
}
