package motivation.daily.quotes.quote

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.viewpager2.widget.ViewPager2
import app.config.AppPrefs
import app.main.listeners.AdSdkInitListener
import app.util.SyncState
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeBillingDb
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.openQuoteGraph
import motivation.daily.quotes.showsAQuotePage
import motivation.daily.quotes.ui.ViewModelFactory
import motivation.daily.quotes.ui.ad.NativeAdFragment
import motivation.daily.quotes.ui.main.AdViewModel
import motivation.daily.quotes.ui.premium.PremiumFragment
import motivation.daily.quotes.ui.premium.SlideDiscountFragment
import motivation.daily.quotes.ui.quote.QuoteFragment
import motivation.daily.quotes.ui.quote.QuoteGuideFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.social.FollowInstagramFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QuotePagerTest {
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val activity get() = controller.get()
    private lateinit var host: NavHostFragment
    private val pager get() = host.childFragmentManager.primaryNavigationFragment as QuoteViewPagerFragment
    private val items get() = pager.adapter.items

    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.split(" ").take(2).joinToString(" ") }
    private inline fun <reified T : Fragment> page() = pager.childFragmentManager.fragments.filterIsInstance<T>().single { it.isResumed }

    /**
     * The Choreographer is paused (the guide animates in an endless loop): frames come only as the
     * test moves the clock on, a frame at a time.
     */
    private fun frames(ms: Long = 16) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }

    private fun settle(condition: () -> Boolean) = assertTrue(awaitMain { frames(); condition() })

    /** Swipes page by page to the page, each time running the main looper past the page's animations. */
    private fun swipe(to: Int) {
        val viewPager = pager.requireView().findViewById<ViewPager2>(R.id.viewpager)
        while (viewPager.currentItem < to) {
            viewPager.currentItem++
            frames(1000)
        }
    }

    // the quotes synced from the server as the app start does; past the free minutes after install
    // through the app's own key (no gate is passed); the quotes graph as the app enters it after the
    // splash and the tutorial
    @Before
    fun openThePager() {
        AppPrefs.setLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        // the app's own keys as on a first run (AppPrefs outlives each test's application)
        AppPrefs.quoteCategoryTitles = null
        AppPrefs.setString("quote_theme_id", null)
        for ((key, value) in listOf("quote_is_show_guide" to true, "is_showed_share_popup_window" to false, "quote_is_follow_instagram" to false))
            AppPrefs.setBoolean(key, value)
        runBlocking { QuoteSyncViewModel(app, app.repository).syncQuotes() }
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host = openQuoteGraph(activity)
        settle { host.showsAQuotePage() }
    }

    @After
    fun close() {
        closeQuoteDb()
        closeBillingDb()
    }

    @Test
    fun theSelectedCategorysQuotesShowThemedSwipeAndTheGuideShowsOnce() {
        // the first category (Motivation) is the default: its six quotes, the premium page at 5, the follow page
        assertEquals(6, items.count { it.quote?.tags?.contains("motivation") == true })
        assertTrue(items[5].premium && items.any { it.followInstagram })
        // the second theme of the synced ones: its colour behind the pager and on the text
        settle { (pager.requireView().findViewById<ImageView>(R.id.bg).drawable as? ColorDrawable)?.color == Color.parseColor("#F5F0E6") }
        val first = page<QuoteFragment>().requireView()
        assertEquals(items[0].quote!!.text, first.findViewById<TextView>(R.id.content).text.toString())
        assertEquals(Color.parseColor("#222222"), first.findViewById<TextView>(R.id.content).currentTextColor)
        assertTrue(pager.childFragmentManager.fragments.any { it is QuoteGuideFragment })
        assertFalse(AppPrefs.getBoolean2("quote_is_show_guide", true))

        swipe(1)
        assertEquals(1, page<QuoteFragment>().position)
        assertTrue(events().contains("event slide_quotes"))
        // the page shown is marked read
        settle { LocalDb.getDatabase(app).openHelper.readableDatabase
            .query("SELECT read_time FROM quote_entities WHERE quote_id = ?", arrayOf(items[1].quote!!.id)).use { it.moveToFirst(); it.getLong(0) > 0 } }
        // from page 2 the guide fades out and goes
        swipe(2)
        assertTrue(pager.childFragmentManager.fragments.none { it is QuoteGuideFragment })
    }

    @Test
    fun aGuideRestoredWithTheScreenStillGoesFromPage2() {
        // the activity and its fragments brought back from their saved state
        val state = Bundle()
        controller.saveInstanceState(state).pause().stop().destroy()
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup(state)
        host = activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment
        settle { host.showsAQuotePage() && pager.childFragmentManager.fragments.any { it is QuoteGuideFragment } }
        swipe(2)
        assertTrue(pager.childFragmentManager.fragments.none { it is QuoteGuideFragment })
    }

    @Test
    fun theFavouriteButtonTogglesTheFavouriteAndTheShareHintShowsOnce() {
        val quote = page<QuoteFragment>()
        val favorite = quote.requireView().findViewById<ImageView>(R.id.favorite)
        fun favorites() = runBlocking { LocalDb.getDatabase(app).getQuoteTagDao().getFavoriteQuotes().map { it.id } }
        favorite.performClick()
        settle { favorite.isSelected && favorites() == listOf(quote.quote.id) }
        assertTrue(AppPrefs.getBoolean2("is_showed_share_popup_window", false))
        SyncState.lastClickTime = 0
        favorite.performClick()
        settle { !favorite.isSelected && favorites().isEmpty() }
        assertTrue(events().containsAll(listOf("event clk_quotes_favorites", "event share_pop_imp", "event clk_quotes_unfavorites")))
    }

    @Test
    fun aNonPremiumUserGetsThePremiumPageAndAnAdPageOnceAnAdIsLoaded() {
        // the ad SDK made ready and the native ad loaded as MainActivity does
        val ads = ViewModelProvider(activity, ViewModelFactory(app, app.repository))[AdViewModel::class.java]
        MoPub.initializeSdk(activity, SdkConfiguration.Builder("YOUR_NATIVE_AD_UNIT_ID").build(), AdSdkInitListener(ads))
        settle { ads.adSdkInitialized.value == true }
        ads.loadAds(activity)
        settle { ads.adData.value != null }

        swipe(1)
        settle { items[5].isNativeAd && items[6].premium }
        swipe(5)
        assertEquals(View.VISIBLE, page<NativeAdFragment>().requireView().findViewById<View>(R.id.ad_container).visibility)
        // the discount offer is on (a first day), so the premium page holds the discount slide
        swipe(6)
        assertTrue(page<PremiumFragment>().childFragmentManager.fragments.single() is SlideDiscountFragment)
        val offer = page<PremiumFragment>().childFragmentManager.fragments.single().requireView()
        settle { offer.findViewById<View>(R.id.subscribe_btn).tag != null }
        SyncState.lastClickTime = 0
        offer.findViewById<View>(R.id.subscribe_btn).performClick()
        // the billing stand-in ends the purchase flow as cancelled
        settle { events().contains("event iap_ret_false_slide_discount") }
        assertFalse(AppPrefs.getBoolean2("premium_user", false))
    }

    @Test
    fun theFollowPageRefreshesTheInstagramStatusOnReturn() {
        swipe(items.indexOfFirst { it.followInstagram })
        val follow = page<FollowInstagramFragment>().requireView()
        follow.findViewById<View>(R.id.btn).performClick()
        assertEquals(View.VISIBLE, follow.findViewById<ProgressBar>(R.id.btn_progress_bar).visibility)
        assertEquals("http://instagram.com/easylifestudio", shadowOf(activity).nextStartedActivity.data.toString())
        // back from Instagram: the status from the server ends the wait
        controller.pause().resume()
        settle { follow.findViewById<ProgressBar>(R.id.btn_progress_bar).visibility == View.GONE }
        assertTrue(events().contains("event clk_follow_ins") && follow.findViewById<View>(R.id.btn).isClickable)
    }

    @Test
    fun aQuoteLinkOpensThatQuoteFirst() {
        // a Courage quote, outside the selected category
        val id = "5e99728388c2ee0c9a621590"
        host.navController.navigate(Uri.parse("https://motivation.easylife.studio/quote/$id"))
        settle { pager.arguments?.getString("id") == id && items.firstOrNull()?.quote?.id == id && items.size > 6 }
        // the guide was shown by the first pager view only
        assertTrue(pager.childFragmentManager.fragments.none { it is QuoteGuideFragment })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
