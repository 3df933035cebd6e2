package motivation.daily.quotes.main

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Looper
import android.util.LruCache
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // the pager's first-run guide animates without end: frames come only as the clock moves
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun close() {
        // its view models' background work ends with it, not in the next test
        started?.pause()?.stop()?.destroy()
        closeQuoteDb()
        // AppPrefs, one per process, keeps its cache and the first test's preferences: both emptied
        fun field(name: String) = AppPrefs::class.java.getDeclaredField(name).apply { isAccessible = true }.get(AppPrefs)
        (field("cache") as LruCache<*, *>).evictAll()
        ((field("sharedPreferences\$delegate") as Lazy<*>).value as SharedPreferences).edit().clear().commit()
    }

    /** Moves the main looper's clock on (the splash waits 1.3 s) while background work posts. */
    private fun advanceUntil(condition: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    private var started: ActivityController<MainActivity>? = null

    private fun start(intent: Intent): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent.setPackage(app.packageName)).also { started = it }.setup().get()

    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    /** A launcher start: the splash, then [destination] with the splash popped. */
    private fun launcherStartReaches(destination: Int) {
        val activity = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(R.id.splash, activity.destination())
        // a tutorial's policy dialog may sit over it on a first start
        val controller = activity.findNavController(R.id.nav_host_fragment)
        assertTrue(advanceUntil { runCatching { controller.getBackStackEntry(destination) }.isSuccess })
        assertTrue(runCatching { controller.getBackStackEntry(R.id.splash) }.isFailure)
        // the splash's step may run twice (the section comes again after the sync): one entry
        assertEquals(1, controller.backStack.count { it.destination.id == destination })
    }

    @Test
    fun theLauncherStartShowsTheSplashThenTheTutorial() {
        AppPrefs.setBoolean("device_test_a", true)
        launcherStartReaches(R.id.intro_fragment)
    }

    @Test
    fun groupBStartsOnTutorialB() {
        AppPrefs.setBoolean("device_test_a", false)
        launcherStartReaches(R.id.intro_b_fragment)
    }

    @Test
    fun aProvisionedInstallOpensOnTheQuotesScreen() {
        AppPrefs.markProvisioned()
        launcherStartReaches(R.id.home)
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
