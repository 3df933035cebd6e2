/*
 * Shows the subscription offer that ends the intro. onViewCreated wires the close button and
 * fonts, observes four BillingViewModel streams through listener objects and plays two animators
 * in turn. A click maps a card or button to a price text view whose tag carries sku details, and
 * purchaseSku passes those details to the shared view model. buildPriceText and updatePrices turn
 * the ISO-8601 trial and subscription periods into display text. The offer is left through
 * dismissPremium, either on close or when onResume finds the stored premium flag.
 */
package motivation.daily.quotes.ui.intro

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import org.threeten.bp.Period
import app.Analytics
import motivation.daily.quotes.R
import app.config.AppPrefs
import app.ui.ext.getViewModelFactory
import app.ui.ext.navigateSafe
import motivation.daily.quotes.iap.BillingViewModel
import billing.store.AugmentedSkuDetailsEntity
import app.intro.listeners.IapResultObserver
import app.intro.listeners.IntroSkuListObserver
import app.intro.listeners.IntroSkuObserver
import app.intro.listeners.PremiumUserObserver
import motivation.daily.quotes.ui.base.BaseFragment
import app.intro.listeners.IntroPremiumAnimator

class IntroPremiumFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId() = R.layout.fragment_intro_premium

    val billingViewModel by activityViewModels<BillingViewModel> { getViewModelFactory() }

    /**
     * Makes the impression events fire only once per fragment instance, even though onResume runs
     * on every return to the screen.
     */
    private var premiumChecked = false

    val abGroupParams: Map<String, String>
        get() = mapOf("iap_ab_group" to if (AppPrefs.isDeviceTestA()) "a" else "b")

    internal var introDelay = 5L

    /**
     * Called from the close click and from the premium check in onResume. It records provisioning
     * in AppPrefs first, then navigates to dlgGenerating.
     */
    fun dismissPremium() {
        AppPrefs.markProvisioned()
        navigateSafe(R.id.dlgGenerating)
    }

    /**
     * Without a trial the text is "price / unit", with the price span at scale 1.0. With a trial
     * it has four lines: "${period.days}-day" at 0.8x, "FREE" at 1.4x, "TRIAL" at normal size, and
     * "price/unit" at 0.8x. For example, a price of 4.99 gives "7-day", "FREE", "TRIAL",
     * "4.99/week".
     */
    fun buildPriceText(skuDetails: AugmentedSkuDetailsEntity): SpannedString {
        // A null or empty trial period selects the single-line "price / unit" form.
        val freePeriod = skuDetails.freeTrialPeriod
        return if (freePeriod.isNullOrEmpty()) {
            val priceBuilder = SpannableStringBuilder()
            val priceSizeSpan = RelativeSizeSpan(1.0f)
            val priceStart = priceBuilder.length
            priceBuilder.append(skuDetails.price)
            priceBuilder.setSpan(
                    priceSizeSpan, priceStart, priceBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            priceBuilder.append(" / ")
            priceBuilder.append(getPeriodUnit(skuDetails.subscriptionPeriod))
            SpannedString(priceBuilder)

        } else {
            // Period.parse reads ISO-8601 text, and days is only the days field. "P1W" parses to 7
            // days, but "P1M" gives 0, so it shows "0-day". Unlike getPeriodUnit, a malformed
            // value is not caught here and the exception leaves this method.
            val period = Period.parse(freePeriod)
            val priceBuilder = SpannableStringBuilder()
            val freeDaySizeSpan = RelativeSizeSpan(0.8f)
            val freeDayStart = priceBuilder.length
            // INCLUSIVE_EXCLUSIVE spans cover each line together with its trailing newline.
            priceBuilder.append("${period.days}-day").append('\n')
            priceBuilder.setSpan(
                    freeDaySizeSpan, freeDayStart, priceBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val freeSizeSpan = RelativeSizeSpan(1.4f)
            val freeStart = priceBuilder.length
            priceBuilder.append("FREE").append('\n')
            priceBuilder.setSpan(
                    freeSizeSpan, freeStart, priceBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            priceBuilder.append("TRIAL").append('\n')
            val renewPriceSizeSpan = RelativeSizeSpan(0.8f)
            val renewPriceStart = priceBuilder.length
            priceBuilder.append(skuDetails.price).append("/").append(getPeriodUnit(skuDetails.subscriptionPeriod))
            priceBuilder.setSpan(renewPriceSizeSpan, renewPriceStart, priceBuilder.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            SpannedString(priceBuilder)
        }
    }

    /**
     * Years are checked before months. When neither is positive, the unit falls back to week. If parsing
     * throws, this returns an empty unit so the price text still builds.
     */
    private fun getPeriodUnit(s: String?): String {
        return try {
            // "P1Y" gives year and "P3M" gives month. "P1W", stored as 7 days, and "P3D" both fall
            // through to week. A null s throws inside parse and ends in the catch, giving "".
            val period = Period.parse(s)
            if (period.years > 0) {
                getString(R.string.premium_unit_year)
            } else if (period.months > 0) {
                getString(R.string.premium_unit_month)
            } else {
                getString(R.string.premium_unit_week)
            }
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Failed to parse period: $s")
            ""
        }
    }

    private fun purchaseSku(view: TextView) {
        // Precondition: the tag holds an AugmentedSkuDetailsEntity. Any other tag, including null, makes
        // this cast throw.
        val skuDetails = view.tag as AugmentedSkuDetailsEntity
        // The sku is selected before the purchase flow starts; three click events are then logged
        // with the sku.
        billingViewModel.selectSku(skuDetails)
        billingViewModel.makePurchase(requireActivity(), skuDetails)
        Analytics.logEvent("first_open_iap_clk", skuDetails.sku)
        Analytics.logEvent("tutorial_iap_clk", skuDetails.sku, analyticsParams = abGroupParams)
        Analytics.logEvent("iap_clk", skuDetails.sku, "tutorial_iap", analyticsParams = abGroupParams)
    }

    override fun onClick(v: View?) {
        // Week and month buttons or cards all resolve to the matching text view, whose tag is
        // used. The popular view is its own tag holder. Any other id, including a null view, does
        // nothing.
        when (v?.id) {
            R.id.btnBuyRemoveAD, R.id.week_sku_card_view -> {
                val view = requireView().findViewById<TextView>(R.id.week_sku_text_view)
                purchaseSku(view)
            }
            R.id.btnBuyPremium, R.id.month_sku_card_view -> {
                val view = requireView().findViewById<TextView>(R.id.month_sku_text_view)
                purchaseSku(view)
            }
            R.id.popular_sku_text_view -> purchaseSku(v as TextView)
            R.id.btnClose -> {
                Analytics.logEvent("first_open_iap_close")
                Analytics.logEvent("tutorial_iap_close", analyticsParams = abGroupParams)
                Analytics.logEvent("iap_close", "tutorial_iap", analyticsParams = abGroupParams)
                dismissPremium()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The premium flag is checked on every resume, not once, so a "premium_user" value stored
     * while the screen was paused dismisses the offer on return.
     */
    override fun onResume() {
        super.onResume()
        if (!premiumChecked) {
            Analytics.logEvent("first_open_iap_imp")
            Analytics.logEvent("tutorial_iap_imp", analyticsParams = abGroupParams)
            Analytics.logEvent("iap_imp", "tutorial_iap", analyticsParams = abGroupParams)
            premiumChecked = true
        }

        val isPremium = AppPrefs.getBoolean2("premium_user", false)
        if (isPremium) {
            dismissPremium()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnClose)!!.setOnClickListener(this)

        val ctx = requireContext()

        val ttfLeagueSpartan = try {
            Typeface.createFromAsset(ctx.assets, "theme/ttf/LeagueSpartan-Bold.ttf")
        } catch (e: Exception) {
            null
        }
        listOf<TextView>(
                requireView().findViewById(R.id.content),
                requireView().findViewById(R.id.author)
        ).forEach { tv -> tv.typeface = ttfLeagueSpartan }

        // The observers are bound to viewLifecycleOwner, so they stop receiving updates once this
        // view is destroyed.
        billingViewModel.skuDetailsListLiveData.observe(viewLifecycleOwner, IntroSkuListObserver(this))
        billingViewModel.selectedSkuLiveData.observe(viewLifecycleOwner, IntroSkuObserver(this))
        billingViewModel.purchaseStatusLiveData.observe(viewLifecycleOwner,
                IapResultObserver(this))
        billingViewModel.skuDetailsLiveData.observe(viewLifecycleOwner, PremiumUserObserver(this))

        val hello = ObjectAnimator().apply {
            duration = 500
            interpolator = AccelerateDecelerateInterpolator()
            setFloatValues(0f, 1f)
            addUpdateListener(IntroPremiumAnimator(0, this@IntroPremiumFragment))
        }

        val pricesDemo = ObjectAnimator().apply {
            duration = 1400
            interpolator = LinearInterpolator()
            setFloatValues(0f, 1f)
            addUpdateListener(IntroPremiumAnimator(1, this@IntroPremiumFragment))
        }

        // The set is not kept in a field: the 500 ms hello animator runs, then the 1400 ms price
        // animator, for 1900 ms in all.
        AnimatorSet().apply {
            playSequentially(hello, pricesDemo)
        }.start()
    }

    companion object {
        /**
         * Only a price view whose tag's sku matches updates option_tips. Views that are missing,
         * or whose tag is not an AugmentedSkuDetailsEntity, are skipped. With no trial the tips get
         * price and unit; with a trial they get the trial days, price and unit.
         */
        internal fun updatePrices(fragment: IntroPremiumFragment, sku: String) {
            listOfNotNull(
                    fragment.view?.findViewById<TextView>(R.id.tvPremiumYearly),
                    fragment.view?.findViewById<TextView>(R.id.week_sku_text_view),
                    fragment.view?.findViewById<TextView>(R.id.month_sku_text_view)
            ).forEach { tv ->
                if ((tv.tag as? AugmentedSkuDetailsEntity)?.sku == sku) {
                    val skuDetails = tv.tag as AugmentedSkuDetailsEntity
                    val optionTipsTv = fragment.requireView().findViewById<TextView>(R.id.option_tips)!!
                    val freeTrialPeriod = skuDetails.freeTrialPeriod
                    // Trial example: "P7D", a price of 4.99 and a weekly subscription pass 7,
                    // "4.99" and the week unit to option_tips_free_trial. Without a trial, only
                    // the price and unit go to option_tips_no_trial.
                    optionTipsTv.text = if (freeTrialPeriod.isNullOrEmpty()) {
                        fragment.getString(R.string.option_tips_no_trial,
                                skuDetails.price, fragment.getPeriodUnit(skuDetails.subscriptionPeriod))
                    } else {
                        fragment.getString(R.string.option_tips_free_trial,
                                Period.parse(freeTrialPeriod).days, skuDetails.price,
                                fragment.getPeriodUnit(skuDetails.subscriptionPeriod))
                    }
                }
            }
        }
    }
}
