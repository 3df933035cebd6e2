/*
 * Robolectric tests for the rate-us dialog that MainActivity shows at startup. Each test writes
 * the rater's shared preferences and the event logger's install time and usage count first, then
 * starts a fresh MainActivity and looks for the fragment tagged "rate". Clicks on stars, "later"
 * or back then change the rater preferences, which decide whether a later start shows the dialog
 * again. The preferences are cleared before each test and the quote database is closed after it.
 */
package motivation.daily.quotes.rate

import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import app.Analytics
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.ui.main.MainActivity
import motivation.daily.quotes.ui.rate.RateUsFragment
import motivation.daily.quotes.ui.rate.StarsRatingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RateUsTest {
    /**
     * A getter, not a stored value, because Robolectric gives each test its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds rated_current, remind_times and remind_request_date, which the tests both read and
     * write.
     */
    private val rater get() = app.getSharedPreferences("app.rater", 0)

    // the rate config of the remote config defaults: 2880 minutes, 5 uses, 2 reminds, 5 days
    @Before
    fun neverRated() {
        // commit writes synchronously, so the cleared state is in place before any activity reads
        // it.
        rater.edit().clear().commit()
    }

    @After
    fun close() {
        closeQuoteDb()
    }

    /** Installed so many days ago and started so many times, as the event logger keeps them. */
    private fun used(days: Long, uses: Int) {
        // With days = 2 the install time is 48 hours back, which is exactly the 2880 minutes of
        // the defaults; uses = 5 meets the 5 uses.
        Analytics.logger.prefs.edit().putLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days))
            .putInt("usage_count", uses).commit()
    }

    /**
     * setup runs create, start and resume; idling the main looper then runs work posted during
     * startup, such as showing the dialog.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Returns null when no dialog was added under that tag.
     */
    private fun MainActivity.rateDialog() = supportFragmentManager.findFragmentByTag("rate") as RateUsFragment?

    private fun MainActivity.shownRateDialog(): RateUsFragment {
        // The assert fails if awaitMain reports that the dialog never reached resumed.
        assertTrue(awaitMain { rateDialog()?.isResumed == true })
        return rateDialog()!!
    }

    /**
     * The list is indexed from 0, so [4] is the fifth star and [1] the second.
     */
    private fun RateUsFragment.stars() = dialog!!.findViewById<StarsRatingView>(R.id.stars_rating_view).stars

    @Test
    fun withTheThresholdsMetTheDialogShowsAndFiveStarsOpenTheStore() {
        used(days = 2, uses = 5)
        val activity = start()
        activity.shownRateDialog().stars()[4].performClick()
        // nextStartedActivity consumes the intent, so each call sees a newer one.
        assertEquals("market://details?id=${app.packageName}", shadowOf(activity).nextStartedActivity.data.toString())
        assertTrue(rater.getBoolean("rated_current", false))
        assertTrue(awaitMain { activity.rateDialog() == null })
        // The event is checked through the log lines written under the FirebaseAnalytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event app_rater_pos_clk ") })
        // rated: it shows no more
        assertNull(start().rateDialog())
    }

    @Test
    fun belowEitherThresholdNoDialogShows() {
        // Each pair misses exactly one threshold: 1 day is 1440 minutes, under 2880, with enough
        // uses; 2 days meet the time, but 4 uses are one short of 5.
        for ((days, uses) in listOf(1L to 5, 2L to 4)) {
            used(days, uses)
            assertNull(start().rateDialog())
        }
    }

    @Test
    fun fewerStarsShowTheFeedbackViewAndLaterOrBackRemindAfterTheDays() {
        used(days = 2, uses = 5)
        val rate = start().shownRateDialog()
        rate.stars()[1].performClick()
        val dialog = rate.dialog!!
        assertEquals("Sorry to hear that", dialog.findViewById<TextView>(R.id.rateTitleView).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.button_later).isShown)
        dialog.findViewById<TextView>(R.id.button_later).performClick()
        // Tapping "later" raises remind_times from 0 to 1.
        assertEquals(1L, rater.getLong("remind_times", 0))
        assertTrue(awaitMain { rate.isRemoving || !rate.isAdded })

        // not again before five days have passed since
        assertNull(start().rateDialog())
        // Moving the request date 5 days back meets the 5-day wait, so the next start shows the
        // dialog.
        rater.edit().putLong("remind_request_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5)).commit()
        val again = start().shownRateDialog()
        // Both a down and an up event are sent, so the dialog handles the full back key press.
        again.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        again.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Back counts as a remind, like "later": 1 becomes 2.
        assertEquals(2L, rater.getLong("remind_times", 0))

        // past max_reminds it shows no more
        rater.edit().putLong("remind_times", 3).putLong("remind_request_date", 0).commit()
        // 3 reminds exceed the 2 allowed; the date of 0 leaves only the count to block the dialog.
        assertNull(start().rateDialog())
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Only reads the property, so its initialization runs before the first test of the
            // class.
            TestServer.server
        }
    }
}
