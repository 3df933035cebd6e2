/*
 * Shows a plan-choice subscription screen. It sets fonts, makes the offer views fully opaque,
 * shows the popular-plan card, starts the arrow and halo animations, and registers four observers
 * of the shared BillingViewModel. A click on a plan card reads the AugmentedSkuDetailsEntity from
 * that card's price TextView tag, selects it and starts the purchase; close pops the back stack.
 * Every impression and click event carries the A/B group from abTestParams. The companion's
 * updatePriceText and the instance method buildPriceSpan both turn an entity's price, trial and
 * period into text, using formatPeriodUnit for the period word.
 */
package motivation.daily.quotes.ui.premium

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import app.Analytics
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.ui.ext.dpToPx
import app.ui.ext.getViewModelFactory
import motivation.daily.quotes.iap.BillingViewModel
import billing.store.AugmentedSkuDetailsEntity
import app.premium.observers.PeriodInterpolator
import app.premium.observers.PremiumAPremiumObserver
import app.premium.observers.PremiumAPurchaseObserver
import app.premium.observers.PremiumASkuObserver
import app.premium.observers.PremiumASkusObserver
import motivation.daily.quotes.ui.base.BaseFragment
import org.threeten.bp.Period
import timber.log.Timber
import app.util.AppUtils
import java.util.Collections
import java.util.concurrent.TimeUnit

class PremiumAFragment : BaseFragment(), View.OnClickListener {

  val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }
  /**
   * Public and mutable; it stays null when there are no arguments, so event names then read
   * "iap_imp_null".
   */
  var source: String? = null
  override fun getLayoutId() = R.layout.account_premium_a_view

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    arguments?.let {
      // A missing KEY_FROM defaults to "iam"; the impression events are logged only when arguments
      // exist.
      source = it.getString(KEY_FROM) ?: "iam"
      Analytics.logEvent("iap_imp_${source}", analyticsParams = abTestParams)
      Analytics.logEvent("iap_imp", source, analyticsParams = abTestParams)
    }

    requireView().findViewById<ImageView>(R.id.close)
        .setOnClickListener(this)

    val bold = AppUtils.loadTypeface(requireContext(), "theme/ttf/LeagueSpartan-Bold.ttf")

    listOf<TextView>(
        requireView().findViewById(R.id.content),
        requireView().findViewById(R.id.plans_title)).forEach { view ->
      view.typeface = bold
    }

    // Every listed view is forced to alpha 1 so each one shows fully opaque no matter what alpha
    // the layout gives it.
    listOf<View>(
        requireView().findViewById<ImageView>(R.id.best_offer),
        requireView().findViewById<TextView>(R.id.content),
        requireView().findViewById<TextView>(R.id.plans_title),
        requireView().findViewById<TextView>(R.id.option_tips),
        requireView().findViewById<TextView>(R.id.age_range),
        requireView().findViewById<MaterialCardView>(R.id.week_sku_card_view),
        requireView().findViewById<MaterialCardView>(R.id.month_sku_card_view)).forEach { view ->
      view.alpha = 1f
    }

    requireView().findViewById<MaterialCardView>(R.id.popular_sku_card_view)
        .visibility = View.VISIBLE

    // The first call animates the arrow and the second pulses next_anim_card_view; both use the
    // same two-hour duration.
    animate(animateRibbon = true)
    animate(animateRibbon = false)

    billingViewModel.skuDetailsListLiveData.observe(viewLifecycleOwner,
        PremiumASkusObserver(this))

    // Unlike DiscountFragment, this screen also observes the selected SKU.
    billingViewModel.selectedSkuLiveData.observe(viewLifecycleOwner, PremiumASkuObserver(this))

    billingViewModel.purchaseStatusLiveData.observe(viewLifecycleOwner,
        PremiumAPurchaseObserver(this))

    billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, PremiumAPremiumObserver(this))
  }

  // The ribbon nudges the arrow sideways; otherwise the card halo pulses and fades.
  private fun animate(animateRibbon: Boolean = false) {
    val duration = TimeUnit.HOURS.toMillis(2)
    val scaleMax = 1.5f
    val alphaMax = 0f
    val offset = 4

    if (animateRibbon) {
      val delta = requireView().findViewById<ImageView>(R.id.next_icon).dpToPx(offset)
      requireView().findViewById<ImageView>(R.id.next_icon).translationX = -delta.toFloat()

      // 7,200,000 ms / 600 gives 12,000 cycles, which is one 600 ms sine swing of the arrow around
      // its shifted start.
      requireView().findViewById<ImageView>(R.id.next_icon)
          .animate()
          .setDuration(duration)
          .setInterpolator(CycleInterpolator(duration.toFloat() / TENT_COEF))
          .translationX(0F)
          .start()
    } else {
      requireView().findViewById<View>(R.id.next_anim_card_view)
          .visibility = View.VISIBLE

      requireView().findViewById<View>(R.id.next_anim_card_view)
          .alpha = 1f

      requireView().findViewById<View>(R.id.next_anim_card_view)
          .scaleX = 1f

      requireView().findViewById<View>(R.id.next_anim_card_view)
          .scaleY = 1f

      // Grows to scaleX 1.08 and scaleY 1.5 while fading to alpha 0, timed by PeriodInterpolator
      // with SINE_PERIOD 2400.
      requireView().findViewById<View>(R.id.next_anim_card_view)
          .animate()
          .setDuration(duration)
          .setInterpolator(PeriodInterpolator(duration, SINE_PERIOD))
          .scaleX(1.08f)
          .scaleY(1 + (scaleMax - 1))
          .alpha(alphaMax)
          .start()
    }
  }


  override fun onDestroyView() {
    super.onDestroyView()
  }


  override fun onClick(v: View?) {
    when (v?.id) {
      // Each plan card maps to its own price TextView, and the SKU to buy is carried by that
      // TextView's tag rather than by the card.
      R.id.week_sku_card_view -> {
        val price = requireView().findViewById<TextView>(R.id.week_sku_text_view)

        onSkuSelected(price)
      }

      R.id.month_sku_card_view -> {
        val price = requireView().findViewById<TextView>(R.id.month_sku_text_view)

        onSkuSelected(price)
      }

      R.id.popular_sku_card_view -> {
        val price = requireView().findViewById<TextView>(R.id.popular_sku_text_view)

        onSkuSelected(price)
      }

      R.id.close -> {
        Analytics.logEvent("iap_close_${source}")
        Analytics.logEvent("iap_close", source)
        findNavController().popBackStack()
      }
    }
  }

  private fun onSkuSelected(view: TextView) {
    // The price view's tag must already hold an AugmentedSkuDetailsEntity; this unchecked cast throws
    // otherwise.
    val skuDetails = view.tag as AugmentedSkuDetailsEntity
    // Selecting before purchasing keeps the view model's selected SKU equal to the one being
    // bought.
    billingViewModel.selectSku(skuDetails)

    billingViewModel.makePurchase(requireActivity(), skuDetails)

    // Per-source and generic click events both carry the SKU id and the A/B group map.
    Analytics.logEvent("iap_clk_${source}", skuDetails.sku, analyticsParams = abTestParams)
    Analytics.logEvent("iap_clk", skuDetails.sku, source, analyticsParams = abTestParams)
  }

  /**
   * Built on every read: "a" when AppPrefs reports test group A, otherwise "b", wrapped in an
   * immutable one-entry map keyed "iap_ab_group".
   */
  val abTestParams: Map<String, String>
    get() {
      val preferences = AppPrefs
      val group = if (preferences.isDeviceTestA()) "a" else "b"

      return Collections.singletonMap("iap_ab_group", group)
    }

  companion object {

    const val KEY_FROM = "key_from"

    const val SINE_PERIOD = 2400
    const val TENT_COEF = 600

    /**
     * Scans the popular, week and month price views and writes option_tips for each view whose
     * tagged entity has the given sku. A view with no entity tag yields a null sku and never
     * matches. If several views share the sku, each match rewrites option_tips, and the month
     * view, checked last, sets the final text.
     */
    fun updatePriceText(fragment: PremiumAFragment,
                        sku: String) {
      listOf<TextView>(fragment.requireView().findViewById(R.id.popular_sku_text_view),
          fragment.requireView().findViewById(R.id.week_sku_text_view),
          fragment.requireView().findViewById(R.id.month_sku_text_view))
          .forEach { view ->
            val purchaseSku = (view.tag as? AugmentedSkuDetailsEntity)?.sku

            if (purchaseSku == sku) {
              val skuDetails = view.tag as AugmentedSkuDetailsEntity
              val priceTips = fragment.requireView().findViewById<TextView>(R.id.option_tips)

              // With no trial period the ribbon formats price and period unit; with a trial it
              // also passes the trial length in days.
              val ribbon = skuDetails.freeTrialPeriod.let { trialPeriod ->
                if (trialPeriod.isNullOrEmpty()) {
                  val amount = skuDetails.price
                  val period = fragment.formatPeriodUnit(skuDetails.subscriptionPeriod)
                  fragment.getString(R.string.pricetips_ribbon, amount, period)
                } else {
                  // Period.parse("P3D").days gives 3 and "P1W" gives 7. Parse errors are not
                  // caught here, unlike in formatPeriodUnit.
                  val days = Period.parse(trialPeriod).days
                  val amount = skuDetails.price
                  val period = fragment.formatPeriodUnit(skuDetails.subscriptionPeriod)
                  fragment.getString(R.string.pricetips_freetrial, days, amount, period)
                }
              }

              priceTips.text = ribbon
            }
          }
    }
  }

  /**
   * Picks the largest nonzero unit: "P1Y" gives the year string and "P3M" the month string, while
   * anything else, such as "P1W" or "P7D", gives the week string. A null or malformed period
   * throws from Period.parse and is logged, and the method then returns an empty string.
   */
  fun formatPeriodUnit(period: String?): String {
    return try {
      val parsedPeriod = Period.parse(period)

      when {
        parsedPeriod.years > 0 -> getString(R.string.premium_unit_year)
        parsedPeriod.months > 0 -> getString(R.string.premium_unit_month)
        else -> getString(R.string.premium_unit_week)
      }
    } catch (exc: Exception) {
      Timber.e(exc, "Failed to parse period: $period")

      ""
    }
  }

  /**
   * Builds one of two layouts. With no trial it gives "price / unit", and the 1.0 span leaves the
   * size unchanged. With a trial such as "P3D" it gives four lines: "3-day" at 0.8×, "FREE" at
   * 1.4×, "TRIAL" at normal size, and "price/unit" at 0.8×.
   */
  fun buildPriceSpan(skuDetails: AugmentedSkuDetailsEntity): SpannedString {
    val priceAndPeriod = skuDetails.freeTrialPeriod.let { trialPeriod ->
      if (trialPeriod.isNullOrEmpty()) {
        val spannable = SpannableStringBuilder()
        val scale = RelativeSizeSpan(1.0f)

        val startPosition = spannable.length
        spannable.append(skuDetails.price)
        val endPosition = spannable.length
        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the span, while
        // text appended after its end stays outside it.
        spannable.setSpan(scale, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        spannable.append(" / ")
        spannable.append(formatPeriodUnit(skuDetails.subscriptionPeriod))

        SpannedString(spannable)
      } else {
        val priceFreeTrialPeriod = Period.parse(trialPeriod)

        SpannableStringBuilder().apply {
          val scale = RelativeSizeSpan(0.8f)
          val startPosition = length
          // The newline is appended before endPosition is read, so each span also covers its
          // trailing line break.
          append("""${priceFreeTrialPeriod.days}-day""").append('\n')
          val endPosition = length
          setSpan(scale, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

          val scale1 = RelativeSizeSpan(1.4f)
          val startPosition1 = length
          append("FREE").append('\n')
          val endPosition1 = length
          setSpan(scale1, startPosition1, endPosition1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

          // "TRIAL" gets no span and keeps the TextView's base size.
          append("TRIAL").append('\n')

          val scale2 = RelativeSizeSpan(0.8f)
          val startPosition2 = length
          append(skuDetails.price).append("/").append(formatPeriodUnit(skuDetails.subscriptionPeriod))
          val endPosition2 = length
          setSpan(scale2, startPosition2, endPosition2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        }.let { builder -> SpannedString(builder) }
      }
    }

    // Both branches return an immutable SpannedString copy, so later changes to the builder cannot
    // affect it.
    return priceAndPeriod
  }
}
