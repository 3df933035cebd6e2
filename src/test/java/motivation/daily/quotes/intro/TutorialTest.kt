/*
 * Runs the app's tutorial navigation graph inside a bare AppCompatActivity under Robolectric and
 * walks each tutorial flow by clicking views: tutorial A's cards, tutorial B's pager, the
 * first-open discount, and the policy dialog with its web page. launch sets the policy flag,
 * replaces the quotes pager fragment with a plain Fragment, attaches a NavHostFragment and starts
 * the graph at the chosen destination; every click then moves the main looper's clock 2.5 s so
 * transitions finish. Purchase outcomes are read from analytics log lines, and destination checks
 * show where each close leads. After each test both databases are closed and the billing
 * singletons are nulled.
 */
package motivation.daily.quotes.intro

import android.os.Build
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager.widget.ViewPager
import app.billing.repository.BillingRepository
import app.config.AppPrefs
import motivation.daily.quotes.R
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.iap.db.LocalBillingDb
import motivation.daily.quotes.ui.base.H5Activity
import motivation.daily.quotes.ui.intro.IntroBFragment
import motivation.daily.quotes.ui.intro.IntroBPremiumFragment
import motivation.daily.quotes.ui.intro.IntroFragment
import motivation.daily.quotes.ui.intro.IntroPremiumFragment
import motivation.daily.quotes.ui.intro.PolicyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TutorialTest {
    /**
     * Set by launch; every helper reaches fragments and the nav controller through it, so launch
     * must run first.
     */
    private lateinit var host: NavHostFragment
    private val nav get() = host.navController

    @After
    fun close() {
        // The quote database is closed, the billing database's INSTANCE is closed and nulled, and
        // BillingRepository's instance is dropped, so the next test builds all of them again.
        closeQuoteDb()
        (drop(LocalBillingDb::class.java, "INSTANCE") as LocalBillingDb?)?.close()
        drop(BillingRepository::class.java, "instance")
    }

    /**
     * Reads a private static field, sets it to null and returns the old value; the caller closes
     * that value when it is a database.
     */
    private fun drop(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        .run { get(null).also { set(null, null) } }

    /** The nav graph's tutorial at [start], as the splash reaches it; the quotes screen it ends on is a plain fragment. */
    private fun launch(start: Int, policyShown: Boolean = false): AppCompatActivity {
        // Set before the activity exists; with true, launch ends on the policy dialog, as the last
        // test shows.
        AppPrefs.setBoolean("dialog_policy_show", policyShown)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Set before the host is added so the fragments it creates come from this factory; any
        // class name ending in .QuoteViewPagerFragment becomes an empty Fragment.
        activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(cl: ClassLoader, name: String) =
                if (name.endsWith(".QuoteViewPagerFragment")) Fragment() else super.instantiate(cl, name)
        }
        host = NavHostFragment()
        // commitNow attaches the host at once, so its navController exists for the next lines.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        // Before the graph is assigned, its root start becomes the tutorial subgraph and the
        // subgraph's own start becomes start, so the first screen shown is the chosen one.
        nav.graph = nav.navInflater.inflate(R.xml.nav_graph).apply {
            startDestination = R.id.graph_tutorial
            (findNode(R.id.graph_tutorial) as NavGraph).startDestination = start
        }
        settle()
        return activity
    }

    /**
     * Moves the main looper's clock 2.5 s on, running every post that falls due in that span.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
    /**
     * The fragment the host currently shows.
     */
    private fun page() = host.childFragmentManager.primaryNavigationFragment!!
    private fun Fragment.find(id: Int) = requireView().findViewById<View>(id)
    /**
     * Each click is followed by settle, so the next check sees its result.
     */
    private fun Fragment.click(id: Int) = find(id).performClick().also { settle() }
    /**
     * An event counts as logged once a FirebaseAnalytics log line starts with event and its name;
     * awaitMain polls for it.
     */
    private fun logged(event: String) = awaitMain { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event $event ") } }
    /**
     * Asserts the nav controller's current destination.
     */
    private fun at(id: Int) = assertEquals(id, nav.currentDestination!!.id)

    @Test
    fun tutorialAStepsOnToItsOfferWhereBuyingFailsInTheStandInAndCloseGoesHome() {
        val intro = launch(R.id.intro_fragment).let { page() as IntroFragment }
        fun card() = (intro.find(R.id.content) as TextView).text.toString()
        // One Next moves to step 1, which shows the tutorial_begin text.
        intro.click(R.id.btnNext)
        assertEquals(1 to intro.getString(R.string.tutorial_begin), intro.step to card())
        repeat(2) { intro.click(R.id.btnNext) }
        assertEquals(3 to intro.getString(R.string.tutorial_interesting), intro.step to card())
        // leaving the third card swaps the offer in
        intro.click(R.id.btnNext)
        // The offer is found in the vContent container among the host's child fragments.
        val offer = host.childFragmentManager.findFragmentById(R.id.vContent) as IntroPremiumFragment
        // A non-null tag on the week text view is taken as the sign that the plans have loaded.
        assertTrue(awaitMain { offer.find(R.id.week_sku_text_view).tag != null })
        offer.click(R.id.week_sku_card_view)
        // Tapping the week card selects the weekly SKU.
        assertEquals("quotes.premium.weekly", offer.billingViewModel.selectedSkuLiveData.value)
        // the last Next buys the popular plan; the stand-in cancels and the tutorial stays
        intro.click(R.id.btnNext)
        // The selection is yearly again even though weekly was picked.
        assertEquals("quotes.premium.yearly", offer.billingViewModel.selectedSkuLiveData.value)
        // The failed purchase shows only as the analytics event, with premium_user still false and
        // the intro still current.
        assertTrue(logged("tutorial_iap_ret_false"))
        assertFalse(AppPrefs.getBoolean2("premium_user", false))
        at(R.id.intro_fragment)
        offer.click(R.id.btnClose)
        at(R.id.home)
        // Closing the offer also stores provisioned as 1.
        assertEquals(1L, AppPrefs.getLong2("provisioned", 0L))
    }

    @Test
    fun tutorialBPagesAdvanceToItsOfferWhereBuyingFailsAndCloseGoesHome() {
        val intro = launch(R.id.intro_b_fragment).let { page() as IntroBFragment }
        val pager = intro.find(R.id.viewpager) as ViewPager
        // The pager's visible page, taken from the adapter's fragment list.
        fun current() = intro.adapter.fragments[pager.currentItem]
        current().click(R.id.clickContinue)
        current().click(R.id.btn2_text)
        // The second option picked on that page sets the section to Calm.
        assertEquals("Calm", intro.section)
        current().click(R.id.clickContinue)
        val offer = current() as IntroBPremiumFragment
        assertTrue(awaitMain { offer.find(R.id.btn).tag != null })
        offer.click(R.id.btn)
        assertTrue(logged("tutorial_iap_ret_false"))
        // After the failed buy the pager stays at index 3, the offer page.
        assertEquals(3, pager.currentItem)
        offer.click(R.id.close)
        at(R.id.home)
    }

    @Test
    fun theFirstOpenDiscountBuysIntoTheStandInAndItsCloseShowsThePolicy() {
        // page() is used as a plain Fragment here; the discount screen is checked only through its
        // views.
        val offer = launch(R.id.intro_discount_fragment).let { page() }
        assertTrue(awaitMain { offer.find(R.id.subscribe_btn).tag != null })
        offer.click(R.id.subscribe_btn)
        assertTrue(logged("first_open_discount_iap_ret_false"))
        at(R.id.intro_discount_fragment)
        offer.click(R.id.close)
        // Closing the discount leads to the policy dialog, not home.
        at(R.id.dlgPolicyAgree)
    }

    @Test
    fun thePolicyDialogOpensThePrivacyPageAndItsCancelIsKept() {
        val activity = launch(R.id.intro_fragment, policyShown = true)
        at(R.id.dlgPolicyAgree)
        val dialog = host.childFragmentManager.fragments.single { it is PolicyDialog }
        dialog.click(R.id.btn_policy)
        // The policy button starts H5Activity with the privacy URL in extra.url.
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(H5Activity::class.java.name, started.component!!.className)
        val url = activity.getString(R.string.privacy_url)
        assertEquals(url, started.getStringExtra("extra.url"))
        // Building H5Activity from the recorded intent shows it loads that URL with ?theme=light
        // appended.
        val web = Robolectric.buildActivity(H5Activity::class.java, started).setup().get()
        val page = web.findViewById<WebView>(R.id.web_view)
        assertEquals("$url?theme=light", shadowOf(page).lastLoadedUrl)
        // below API 24 the page's links come only through the URL overload: a store link opens the store
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 23)
        try {
            assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=a.b"))
        } finally {
            // Put back in finally so the changed SDK_INT does not outlast this check even when the
            // assertion fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
        // The store link's https form is turned into a market: URI with the same id query.
        assertEquals("market://details?id=a.b", shadowOf(web).nextStartedActivity.dataString)
        dialog.click(R.id.btn_cancel)
        // Cancel writes dialog_policy_show false, and the tutorial shows again.
        assertFalse(AppPrefs.getBoolean2("dialog_policy_show", true))
        at(R.id.intro_fragment)
    }
}
