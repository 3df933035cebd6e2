package motivation.daily.quotes.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.navigation.findNavController
import app.config.AppPrefs
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // the pager's first-run guide animates without end: frames come only as the clock moves
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun close() = closeQuoteDb()

    /** Moves the main looper's clock on (the splash waits 1.3 s) while background work posts. */
    private fun advanceUntil(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    private fun start(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent.setPackage(app.packageName)).setup().get()

    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun theLauncherStartShowsTheSplashThenTheTutorial() {
        val activity = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(R.id.splash, activity.destination())
        // the tutorial (A or B as the group picks), with the policy dialog over it on a first start
        val controller = activity.findNavController(R.id.nav_host_fragment)
        assertTrue(advanceUntil { controller.currentDestination?.parent?.id == R.id.graph_tutorial })
    }

    @Test
    fun aQuoteLinkOpensThatQuoteInThePager() {
        val id = "5e99728388c2ee0c9a621575"
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://motivation.easylife.studio/quote/$id")))
        advanceUntil { activity.destination() == R.id.home }
        val controller = activity.findNavController(R.id.nav_host_fragment)
        assertEquals(R.id.home, controller.currentDestination?.id)
        assertEquals(id, controller.currentBackStackEntry?.arguments?.getString("id"))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
