/*
 * Opens the quotes graph in a bare activity under Robolectric and exercises the premium sheet the
 * pager's premium button opens: which offer it holds by A/B group and offer day, the plan prices
 * it shows, buy taps that end unpaid, its web links, and a store with no discount product.
 * openPager must run before tapPremium, since the pager, sheet and host all come from it. Time
 * moves only through settle, which idles the paused main looper in 16 ms steps while awaitMain
 * polls. Outcomes are read from FirebaseAnalytics log lines, nav destinations and AppPrefs; after
 * each test the catalogue property is cleared and both databases are closed.
 */
package motivation.daily.quotes.premium

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.util.SyncState
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeBillingDb
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.openQuoteGraph
import motivation.daily.quotes.ui.base.H5Activity
import motivation.daily.quotes.ui.premium.DiscountFragment
import motivation.daily.quotes.ui.premium.PremiumAFragment
import motivation.daily.quotes.ui.premium.PremiumBFragment
import motivation.daily.quotes.ui.premium.PremiumDialogFragment
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    /**
     * Set by openPager, which every test calls first.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment
    /**
     * Exactly one pager fragment is expected among the host's children; single() fails otherwise.
     */
    private val pager get() = host.childFragmentManager.fragments.filterIsInstance<QuoteViewPagerFragment>().single()
    /**
     * Null when no sheet is open, which closedToThePager relies on.
     */
    private val sheet get() = host.childFragmentManager.fragments.filterIsInstance<PremiumDialogFragment>().singleOrNull()

    /** The Choreographer is paused (the offers animate for hours): frames come only as the clock moves. */
    private fun settle(condition: () -> Boolean) = awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); condition() }

    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    /**
     * With a sku, the line must also carry it as a value followed by a comma or closing brace, so
     * a line holding =quotes.premium.yearly_discount does not match the sku quotes.premium.yearly.
     */
    private fun logged(event: String, sku: String? = null) = events().any { it.startsWith("event $event ") && (sku == null || it.contains("=$sku,") || it.contains("=$sku}")) }

    /**
     * The quotes graph as the app enters it, in the A/B group given; the pager turns the discount
     * offer (the trial flag) on for a day from its stamp (the app's own keys).
     */
    private fun openPager(groupA: Boolean, offerDay: Boolean = false) {
        AppPrefs.setBoolean("device_test_a", groupA)
        // An offer day stamps the discount time to now; otherwise it is ten days back, outside the
        // one-day window.
        AppPrefs.setLong("last_discount_page_time", System.currentTimeMillis() - if (offerDay) 0L else TimeUnit.DAYS.toMillis(10))
        // Paused before the activity is built, so no frame runs except as settle moves the clock.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = openQuoteGraph(activity)
        // The wait needs a resumed pager whose premiumFlag is true before any tap is made.
        assertTrue(settle { host.childFragmentManager.fragments.any { it is QuoteViewPagerFragment && it.isResumed && it.premiumViewModel.premiumFlag.value == true } })
        // The trial flag must match offerDay, confirming the stamp took effect.
        assertEquals(offerDay, pager.premiumViewModel.trialFlag.value)
    }

    /**
     * The pager's premium button as a user taps it (the discount countdown's on an offer day, else
     * the plain one; past its 400 ms click guard); the offer the sheet holds.
     */
    private fun tapPremium(): Fragment {
        // Reset so the click guard does not drop this tap after an earlier one.
        SyncState.lastClickTime = 0
        // Exactly one of the two buttons is shown at a time; single() fails if both or neither
        // are.
        listOf(R.id.btn_premium, R.id.btn_login).map { pager.requireView().findViewById<View>(it) }.single { it.isShown }.performClick()
        // The sheet's single child offer must be resumed before it is returned.
        assertTrue(settle { sheet?.childFragmentManager?.fragments?.singleOrNull()?.isResumed == true })
        return sheet!!.childFragmentManager.fragments.single()
    }

    /** The offer the premium button opens, once its plans are in (the product view holds one). */
    private fun offerWithPlans(groupA: Boolean, productView: Int, offerDay: Boolean = false): View {
        openPager(groupA, offerDay)
        val offer = tapPremium().requireView()
        // A non-null tag on the product view marks that its plan has arrived.
        assertTrue(settle { offer.findViewById<View>(productView).tag != null })
        return offer
    }

    /**
     * Closed means the sheet is gone and navigation is back on home.
     */
    private fun closedToThePager() = settle { sheet == null && host.navController.currentDestination?.id == R.id.home }

    /** A buy tap: the product's purchase flow ends unpaid on the billing stand-in and the sheet stays. */
    private fun buyEndsUnpaid(button: View, source: String, sku: String) {
        button.performClick()
        // The failure event is awaited first; by then the click event carrying the sku must
        // already be logged too.
        assertTrue(settle { logged("iap_ret_false_$source") })
        assertTrue(logged("iap_clk_$source", sku))
        // The sheet stays: the destination is still navigation_premium and premium_user is false.
        assertEquals(R.id.navigation_premium, host.navController.currentDestination?.id)
        assertFalse(AppPrefs.getBoolean2("premium_user", false))
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @After
    fun close() {
        // Cleared so a catalogue file set by one test does not reach the next.
        System.clearProperty("billing.catalogue")
        closeQuoteDb()
        closeBillingDb()
    }

    @Test
    fun theSheetHoldsOfferBOrAByGroupAndClosingReturnsToThePager() {
        openPager(groupA = false)
        val b = tapPremium()
        assertTrue(b is PremiumBFragment)
        // The sheet tells the offer it was opened from the quotes screen.
        assertEquals("quotes", b.arguments?.getString("key_from"))
        b.requireView().findViewById<View>(R.id.btn_close_premium_b).performClick()
        assertTrue(closedToThePager())

        // Changing the group flag without reopening the pager is enough for the next tap to open
        // offer A.
        AppPrefs.setBoolean("device_test_a", true)
        val a = tapPremium()
        assertTrue(a is PremiumAFragment)
        a.requireView().findViewById<View>(R.id.close).performClick()
        assertTrue(closedToThePager())
        // Across the two opens both the impression and the close event were logged with the quotes
        // source.
        assertTrue(listOf("iap_imp_quotes", "iap_close_quotes").all { logged(it) })
    }

    @Test
    fun offerAShowsThreePlansAtCataloguePricesAndAPlanTapEndsUnpaid() {
        val a = offerWithPlans(groupA = true, R.id.popular_sku_text_view)
        // The week and month prices come from the catalogue the billing layer serves.
        assertEquals("\$1.99 / week", a.text(R.id.week_sku_text_view))
        assertEquals("\$4.99 / month", a.text(R.id.month_sku_text_view))
        // the popular plan is selected: its trial and price under the cards
        assertEquals("3 days free, then \$19.99 per year", a.text(R.id.option_tips))
        // The popular card buys yearly, logged under the quotes source.
        buyEndsUnpaid(a.findViewById(R.id.popular_sku_card_view), "quotes", "quotes.premium.yearly")
    }

    @Test
    fun offerBTriesTheDefaultPlanFreeAndItsLinksOpenTheWebPage() {
        val b = offerWithPlans(groupA = false, R.id.btn)
        assertEquals("3 days free, then \$19.99 per year", b.text(R.id.option_tips))
        buyEndsUnpaid(b.findViewById(R.id.btn), "quotes", "quotes.premium.yearly")

        // Each link opens H5Activity with the matching English URL in extra.url.
        for ((link, url) in listOf(R.id.settings_privacy_policy to R.string.privacy_url_en, R.id.settings_tos to R.string.tos_url_en)) {
            b.findViewById<View>(link).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(H5Activity::class.java.name, page.component?.className)
            assertEquals(activity.getString(url), page.getStringExtra("extra.url"))
        }
    }

    @Test
    fun theDiscountShowsTheOldAndNewPriceAndSubscribeEndsUnpaid() {
        // the offer day's trial flag wins over the A/B group
        val d = offerWithPlans(groupA = true, R.id.subscribe_btn, offerDay = true)
        // The offer day gives DiscountFragment even though the group is A.
        assertTrue(sheet!!.childFragmentManager.fragments.single() is DiscountFragment)
        assertEquals("\$19.99", d.text(R.id.discount_old_price))
        assertEquals("Now \$9.99", d.text(R.id.discount_cur_price))
        // Events use the quotes_discount source and the discount product's sku.
        buyEndsUnpaid(d.findViewById(R.id.subscribe_btn), "quotes_discount", "quotes.premium.yearly_discount")
    }

    @Test
    fun withNoDiscountProductInTheStoreSubscribeClosesTheSheet() {
        // The discount product's sku as remote config names it.
        val discount = RemoteConfigs.getPremiumProducts()!!.discountProduct
        val all = JSONArray(File("stubs/data/billing/catalogue.json").readText())
        val store = File.createTempFile("catalogue", ".json").apply { deleteOnExit() }
        // A copy of the catalogue without that sku is written to a temporary file, deleted when
        // the JVM exits.
        store.writeText(JSONArray((0 until all.length()).map { all.getJSONObject(it) }.filter { it.getString("sku") != discount }).toString())
        // Set before openPager so the billing layer reads the reduced file; close clears it.
        System.setProperty("billing.catalogue", store.path)
        openPager(groupA = true, offerDay = true)
        val d = tapPremium().requireView()
        // the plans are in: the old price shows, the button holds no product
        assertTrue(settle { d.text(R.id.discount_old_price) == "\$19.99" })
        // With no product behind the button, the tap closes the sheet and no click event is
        // logged.
        d.findViewById<View>(R.id.subscribe_btn).performClick()
        assertTrue(closedToThePager())
        assertFalse(logged("iap_clk_quotes_discount"))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading TestServer.server before any test forces its initialization, so the server
            // exists when the pager loads.
            TestServer.server
        }
    }
}
