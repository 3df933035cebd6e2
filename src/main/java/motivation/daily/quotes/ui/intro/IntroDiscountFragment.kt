/*
 * Shows a discounted premium offer at first launch. It sets three font weights, starts two long
 * animations (an arrow that nudges back and forth and a glow behind the subscribe button that
 * pulses outward), and observes the activity-scoped BillingViewModel. Subscribe starts a purchase
 * for the SKU entity held in the button's tag and shows the policy dialog when there is none.
 * Close logs its events and opens that same dialog. The billing observers are bound to the view
 * lifecycle.
 */
package motivation.daily.quotes.ui.intro

import android.os.Bundle
import android.view.View
import android.view.animation.CycleInterpolator
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.Analytics
import billing.store.AugmentedSkuDetailsEntity
import app.intro.listeners.DiscountSkuObserver
import app.intro.listeners.IntroDiscountPremiumObserver
import app.intro.listeners.IntroDiscountPurchaseObserver
import app.intro.listeners.SineInterpolator
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import app.util.AppUtils
import kotlinx.android.synthetic.main.fragment_intro_discount.*
import motivation.daily.quotes.R
import motivation.daily.quotes.iap.BillingViewModel
import motivation.daily.quotes.ui.base.BaseFragment
import java.util.concurrent.TimeUnit

class IntroDiscountFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_intro_discount

    /**
     * Scoping to the activity shares one view model instance, and its billing state, with other
     * fragments of the same activity.
     */
    val billingViewModel: BillingViewModel by viewModels(ownerProducer = { requireActivity() },
        factoryProducer = { getViewModelFactory() })

    fun showDialog() {
        navigateSafe(
            R.id.show_policy_dialog_premium
        )
    }

    /**
     * Clicks on close and subscribe_btn arrive here; other ids and a null view match no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.close -> {
                Analytics.logEvent("iap_close", "first_open_discount")
                Analytics.logEvent("first_open_discount_iap_close")
                showDialog()
            }
            // A missing tag, or a tag of another type, casts to null, so the user sees the policy
            // dialog instead of a purchase.
            R.id.subscribe_btn -> when (val skuDetails = subscribe_btn.tag as? AugmentedSkuDetailsEntity) {
                null -> showDialog()
                else -> {
                    // The chosen SKU is recorded on the shared view model first, and then the
                    // purchase flow is launched from the hosting activity.
                    billingViewModel.selectSku(skuDetails)
                    billingViewModel.makePurchase(requireActivity(), skuDetails)
                    Analytics.logEvent("first_open_discount_iap_clk", skuDetails.sku)
                    Analytics.logEvent(
                        "iap_clk",
                        skuDetails.sku,
                        "first_open_discount"
                    )
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both view animations were set to last two hours, so they are cancelled here when the
        // view goes away.
        next_icon.animate().cancel()
        subscribe_btn_anim_card_view.animate().cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val typefaceExtraBold =
            AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-ExtraBold.ttf")
        listOf(title, price1, price2).forEach { textView ->
            textView.setTypeface(typefaceExtraBold)
        }

        val typefaceBold =
            AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Medium.ttf")
        listOf(instructions, goPremium, subscribe_btn_text, poBenefits).forEach { textView ->
            textView.setTypeface(typefaceBold)
        }

        val typefaceLight =
            AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Light.ttf")
        listOf(fixPrice).forEach { textView ->
            textView.setTypeface(typefaceLight)
        }
        close.setOnClickListener(this@IntroDiscountFragment)
        subscribe_btn.setOnClickListener(this@IntroDiscountFragment)

        Analytics.logEvent("first_open_discount_iap_imp")
        Analytics.logEvent("iap_imp", "first_open_discount")

        // The arrow runs 7,200,000 ms with 7,200,000 / 600 = 12,000 cycles, so it makes one
        // back-and-forth swing every 600 ms. The interpolator ranges from -1 to 1, so translationX
        // swings between -8 dp and 0.
        var animDuration = TimeUnit.HOURS.toMillis(2L)
        var period = 600

        // This -4 dp starting offset is the reference that the cycle swings around.
        next_icon.translationX = -next_icon.dpToPx(4).toFloat()
        next_icon.animate().apply {

            duration = animDuration
            interpolator = CycleInterpolator(animDuration.toFloat() / period)
            translationX(0f)
            start()

        }

        // The duration stays at two hours, and the longer 2400 period makes the glow pulse more
        // slowly than the arrow.
        animDuration = TimeUnit.HOURS.toMillis(2L)
        period = 2400

        // The card is reset to visible, opaque and unscaled so every pulse starts from the same
        // state.
        subscribe_btn_anim_card_view.apply {
            isVisible = true
            alpha = 1f
            scaleX = 1f
            scaleY = 1f

        }

        subscribe_btn_anim_card_view.animate().apply {
            duration = animDuration
            // SineInterpolator gets the duration as an Int (7,200,000 fits) together with the 2400
            // period. It shapes the card's growth to 1.08 by 1.5 scale and its fade to
            // transparent.
            interpolator = SineInterpolator(animDuration.toInt(), period.toFloat())
            scaleX(1.08f)
            scaleY(1.5f)
            alpha(0f)
            start()
        }

        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so they are not stacked when the view is recreated.
        billingViewModel.skuDetailsListLiveData.observe(
            viewLifecycleOwner,
            DiscountSkuObserver(fragment = this)
        )
        billingViewModel.purchaseStatusLiveData.observe(viewLifecycleOwner, IntroDiscountPurchaseObserver(fragment = this))
        billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, IntroDiscountPremiumObserver(fragment = this))
    }
}
