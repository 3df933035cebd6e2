/*
 * Robolectric tests for the settings sheet, reached from the quote pager's settings icon inside a
 * plain AppCompatActivity. The Choreographer stays paused, so settle advances the main looper
 * clock 16 ms per poll until a condition holds. openSettings sets activity and host, which nav,
 * settings and started all need, so it must run first in each test. Rows are checked by the intent
 * they start, the navigation destination and arguments they produce, and the analytics events
 * logged under the FirebaseAnalytics tag. The quote and billing databases are closed after each
 * test.
 */
package motivation.daily.quotes.settings

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.Preference
import app.config.AppPrefs
import app.util.DeviceId
import app.util.SyncState
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeBillingDb
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.openQuoteGraph
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteTagEntities
import motivation.daily.quotes.ui.base.H5Activity
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.settings.DebugFragment
import motivation.daily.quotes.ui.settings.SettingsDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private lateinit var activity: AppCompatActivity
    private lateinit var host: NavHostFragment
    private val nav get() = host.navController
    /**
     * Returns null while the sheet is not among the nav host's children, including after it
     * closes.
     */
    private val settings get() = host.childFragmentManager.fragments.filterIsInstance<SettingsDialogFragment>().singleOrNull()

    /** The Choreographer is paused (the pager animates): frames come only as the clock moves. */
    private fun settle(condition: () -> Boolean) =
        assertTrue(awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); condition() })

    /**
     * Keeps the first two words of each log line, such as "event clk_settings_remove_ads", and
     * drops the parameters.
     */
    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg.split(" ").take(2).joinToString(" ") }

    /** The quotes graph as the app enters it, and the pager's settings icon as a user taps it. */
    private fun openSettings(): View {
        // Paused before the activity is built, so no frame runs until settle moves the clock.
        ShadowChoreographer.setPaused(true)
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = openQuoteGraph(activity)
        settle { (host.childFragmentManager.primaryNavigationFragment as? QuoteViewPagerFragment)?.isResumed == true }
        // Resetting the click timestamp lets the icon tap pass the click guard.
        SyncState.lastClickTime = 0
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.iv_settings).performClick()
        settle { settings?.isResumed == true }
        return settings!!.requireView()
    }

    /** A row tap past the sheet's 400 ms click guard. */
    private fun View.tap(row: Int) {
        SyncState.lastClickTime = 0
        findViewById<View>(row).performClick()
    }

    /**
     * Consumes intents in the order they were started, one per call.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @After
    fun close() {
        closeQuoteDb()
        closeBillingDb()
    }

    @Test
    fun theRowsLeadWhereTheySayWithTheFavoritesCountAndThePremiumCard() {
        // One favorite tag row, so the favorites row is expected to read "(1)".
        runBlocking { LocalDb.getDatabase(app).getQuoteTagDao().insert(QuoteTagEntities("5e99728388c2ee0c9a621575", "favorite", 1L)) }
        val sheet = openSettings()
        settle { sheet.findViewById<TextView>(R.id.settings_favorites).text.toString() == "Favorite quotes (1)" }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.settings_premium_card_view).visibility)

        // neither app installed: the web pages
        for ((row, uri) in listOf(
            R.id.rate_us to "market://details?id=${app.packageName}",
            R.id.facebook_view to "https://m.facebook.com/easylifestudio",
            R.id.instagram_view to "http://instagram.com/easylifestudio",
            R.id.twitter_view to "http://twitter.com/intent/user?screen_name=easylifestudio",
        )) {
            sheet.tap(row)
            assertEquals(uri, started().data.toString())
        }
        // Tapping the rate row also marks the app as rated in the rater preferences.
        assertTrue(app.getSharedPreferences("app.rater", 0).getBoolean("rated_current", false))
        for ((row, url) in listOf(R.id.settings_tos to R.string.term_url, R.id.settings_privacy_policy to R.string.privacy_page)) {
            sheet.tap(row)
            val page = started()
            assertEquals(H5Activity::class.java.name, page.component?.className)
            assertEquals(app.getString(url), page.getStringExtra("extra.url"))
        }

        // the sheets: favorites, invite (the share sheet for the app), reminders, and the paywall from
        // the premium card and the remove-ads row
        for ((row, sheetId) in listOf(
            R.id.favorite_view to R.id.navigation_favorite,
            R.id.share_app to R.id.navigation_share,
            R.id.drawer_notif to R.id.navigation_reminder,
            R.id.premium_view to R.id.navigation_premium,
            R.id.notif_view to R.id.navigation_premium,
        )) {
            sheet.tap(row)
            // Each row must reach its own destination, and the back stack is popped to the
            // settings sheet before the next row.
            settle { nav.currentDestination?.id == sheetId }
            if (row == R.id.share_app) assertTrue(nav.currentBackStackEntry!!.arguments!!.getBoolean("is_share_app"))
            if (row == R.id.premium_view) assertEquals("settings", nav.currentBackStackEntry!!.arguments!!.getString("key_from"))
            nav.popBackStack()
            settle { nav.currentDestination?.id == R.id.navigation_setting }
        }
        // A single check over all the events logged during the loop above.
        assertTrue(events().contains("event clk_settings_remove_ads"))

        sheet.tap(R.id.close)
        // Closing removes the sheet and returns navigation to home.
        settle { settings == null && nav.currentDestination?.id == R.id.home }
    }

    @Test
    fun contactUsBuildsTheFeedbackEmail() {
        openSettings().tap(R.id.tv_help)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Picks the first entry in the help dialog's list.
        dialog.listView.performItemClick(null, 0, 0)
        // the purchased subscription is looked up first (none on the billing stand-in)
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = started()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:", email.data.toString())
        assertEquals(listOf("support@motivation.easylife.studio"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Problem report - Subscription (A1.0  )", email.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = email.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body must start with the product and release and end with the model, the device id
        // and the separator lines.
        assertTrue(body.startsWith("${Build.PRODUCT}(${Build.VERSION.RELEASE})") && body.endsWith("${Build.MODEL} - ${DeviceId.getDeviceId(app)}\r\n---\r\n\r\n"))
        assertTrue(events().contains("event clk_contact_us_issue"))
    }

    @Test
    fun thirteenQuickTapsOnTheVersionOpenTheDebugScreenWhereAnOverrideIsKept() {
        val version = openSettings().findViewById<TextView>(R.id.settings_version)
        assertEquals("Version 1.0", version.text.toString())
        // Twelve taps leave navigation on the settings sheet; the thirteenth opens the debug
        // screen.
        repeat(12) { version.performClick() }
        assertEquals(R.id.navigation_setting, nav.currentDestination?.id)
        version.performClick()
        settle { host.childFragmentManager.fragments.any { it is DebugFragment && it.isResumed } }
        assertEquals(R.id.debugFragment, nav.currentDestination?.id)

        val debug = host.childFragmentManager.fragments.filterIsInstance<DebugFragment>().single()
        val unit = debug.findPreference<Preference>("key_interstitial_ad_unit_id")!!
        unit.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText("test-interstitial-unit")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { !dialog.isShowing }
        // The value is read back under the key without the "key_" prefix, and the preference
        // summary shows the same value.
        assertEquals("test-interstitial-unit", AppPrefs.getString2("interstitial_ad_unit_id", null))
        assertEquals("test-interstitial-unit", unit.summary)
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
