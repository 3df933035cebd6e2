/*
 * Shows a discounted subscription offer: it sets bundled fonts on its labels, starts two
 * long-running view animations, and passes the fragment to three observers of the shared
 * BillingViewModel. The source read from the arguments names every analytics event this screen
 * logs. Clicking close pops the back stack. Clicking subscribe buys the AugmentedSkuDetailsEntity
 * held in the subscribe button's tag, or closes the screen if the tag holds none.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.view.View
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import app.Analytics
import motivation.daily.quotes.R
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.iap.BillingViewModel
import billing.store.AugmentedSkuDetailsEntity
import app.premium.observers.DiscountPremiumObserver
import app.premium.observers.DiscountPurchaseObserver
import app.premium.observers.DiscountSkusObserver
import app.premium.observers.PeriodInterpolator
import motivation.daily.quotes.ui.base.BaseFragment
import app.util.AppUtils
import java.util.concurrent.TimeUnit

class DiscountFragment : BaseFragment(), View.OnClickListener {

  /**
   * activityViewModels scopes the model to the host activity, so every fragment of that activity
   * that asks for BillingViewModel gets this same instance.
   */
  val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }
  /**
   * Stays null when the fragment has no arguments, and then discountEventName renders as
   * "null_discount".
   */
  private var source: String? = null

  override fun getLayoutId() = R.layout.account_discount_view

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    arguments?.let {
      // A missing KEY_FROM falls back to "iam", giving the event name "iam_discount"; no
      // impression event is logged without arguments.
      source = it.getString(KEY_FROM) ?: "iam"
      Analytics.logEvent("iap_imp_${discountEventName}")
      Analytics.logEvent("iap_imp", discountEventName)
    }

    val extraBold = AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-ExtraBold.ttf")

    listOf<TextView>(
        requireView().findViewById(R.id.price),
        requireView().findViewById(R.id.price_tips),
        requireView().findViewById(R.id.price_period)).forEach { view ->
      view.typeface = extraBold
    }

    val medium = AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Medium.ttf")

    listOf<TextView>(
        requireView().findViewById(R.id.got_it),
        requireView().findViewById(R.id.exclusive),
        requireView().findViewById(R.id.premium_promo),
        requireView().findViewById(R.id.promo)).forEach { view ->
      view.typeface = medium
    }

    val light = AppUtils.loadTypeface(requireContext(), "theme/ttf/MuktaMahee-Light.ttf")

    listOf<TextView>(requireView().findViewById(R.id.illustration_tips)).forEach { view ->
      view.typeface = light
    }

    requireView().findViewById<ImageView>(R.id.close)
        .setOnClickListener(this)

    requireView().findViewById<MaterialCardView>(R.id.subscribe_btn)
        .setOnClickListener(this)

    // Two separate calls: the first runs the arrow branch and the second runs the halo branch, so
    // both animations run at the same time.
    animate(animateRibbon = true)
    animate(animateRibbon = false)

    // The observers are bound to viewLifecycleOwner, so they are removed with this view and a
    // later view registers new ones.
    billingViewModel.skuDetailsListLiveData.observe(viewLifecycleOwner,
        DiscountSkusObserver(this))

    billingViewModel.purchaseStatusLiveData.observe(viewLifecycleOwner,
        DiscountPurchaseObserver(this))

    billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, DiscountPremiumObserver(this))
  }


  override fun onDestroyView() {
    super.onDestroyView()
    // Cancels the two animators started by animate(), which would otherwise keep running for their
    // two-hour duration.
    requireView().findViewById<ImageView>(R.id.next_icon)
        .animate()
        .cancel()

    requireView().findViewById<MaterialCardView>(R.id.subscribe_btn_anim_card_view)
        .animate()
        .cancel()
  }


  // The ribbon nudges the arrow sideways; otherwise the button halo pulses and fades.
  private fun animate(animateRibbon: Boolean = false) {
    // 2 hours is 7,200,000 ms, long enough that the animation effectively never ends while the
    // screen is shown.
    val duration = TimeUnit.HOURS.toMillis(2)
    val scaleMax = 1.5f
    val alphaMax = 0f
    val offset = 4

    if (animateRibbon) {
      // The 4 dp offset is converted to pixels, and the arrow starts shifted left by that amount.
      val delta = requireView().findViewById<ImageView>(R.id.next_icon).dpToPx(offset)
      requireView().findViewById<ImageView>(R.id.next_icon).translationX = -delta.toFloat()

      // CycleInterpolator(7,200,000 / 600 = 12,000 cycles) spreads the cycles over 2 hours, so one
      // sine cycle lasts 600 ms and the arrow swings around its start position.
      requireView().findViewById<ImageView>(R.id.next_icon)
          .animate()
          .setDuration(duration)
          .setInterpolator(CycleInterpolator(duration.toFloat() / TENT_COEF))
          .translationX(0F)
          .start()
    } else {
      // Visibility, alpha and scale are reset first so every run starts from a fully visible,
      // unscaled halo.
      requireView().findViewById<View>(R.id.subscribe_btn_anim_card_view)
          .visibility = View.VISIBLE

      requireView().findViewById<View>(R.id.subscribe_btn_anim_card_view)
          .alpha = 1f

      requireView().findViewById<View>(R.id.subscribe_btn_anim_card_view)
          .scaleX = 1f

      requireView().findViewById<View>(R.id.subscribe_btn_anim_card_view)
          .scaleY = 1f

      // Targets are scaleX 1.08, scaleY 1 + (1.5 − 1) = 1.5 and alpha 0; PeriodInterpolator
      // receives the duration and SINE_PERIOD.
      requireView().findViewById<View>(R.id.subscribe_btn_anim_card_view)
          .animate()
          .setDuration(duration)
          .setInterpolator(PeriodInterpolator(duration, SINE_PERIOD))
          .scaleX(1.08f)
          .scaleY(1 + (scaleMax - 1))
          .alpha(alphaMax)
          .start()
    }
  }


  override fun onClick(v: View?) {
    // A null view or an unknown id matches no branch and does nothing.
    when (v?.id) {
      R.id.close -> {
        Analytics.logEvent("iap_close_${discountEventName}")
        Analytics.logEvent("iap_close", discountEventName)
        closeScreen()
      }
      R.id.subscribe_btn -> {
        // The SKU to buy is read from the button's tag; with no AugmentedSkuDetailsEntity there, the
        // screen closes instead.
        val skuDetails = requireView().findViewById<MaterialCardView>(R.id.subscribe_btn)
            .tag as? AugmentedSkuDetailsEntity
            ?: let {
              closeScreen()
              return
            }

        // The SKU is selected on the view model before the purchase flow is started with the same
        // entity.
        billingViewModel.selectSku(skuDetails)
        billingViewModel.makePurchase(requireActivity(), skuDetails)

        Analytics.logEvent("iap_clk_${discountEventName}",
            skuDetails.sku)
        Analytics.logEvent("iap_clk", skuDetails.sku, discountEventName)
      }
    }
  }

  /**
   * Returns popBackStack's Boolean, which callers can ignore.
   */
  fun closeScreen() = findNavController().popBackStack()

  /**
   * Recomputed on each read, so it follows any later change to source.
   */
  val discountEventName: String
    get() = """${source}_discount"""

  companion object {

    const val KEY_FROM = "key_from"

    /**
     * SINE_PERIOD feeds PeriodInterpolator and TENT_COEF divides the duration into cycle counts,
     * both only in animate().
     */
    const val SINE_PERIOD = 2400
    const val TENT_COEF = 600
  }
}
