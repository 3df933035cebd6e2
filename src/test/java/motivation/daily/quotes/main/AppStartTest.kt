package motivation.daily.quotes.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.navigation.findNavController
import app.config.AppPrefs
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.ui.main.MainActivity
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
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun close() = closeQuoteDb()

    private fun start(intent: Intent): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent.setPackage(app.packageName)).setup().get()
        awaitMain(3000) { false }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        awaitMain(1000) { false }
        return activity
    }

    private fun MainActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun theLauncherStartShowsTheSplashThenTheTutorial() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(intent.setPackage(app.packageName), 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(R.id.splash, activity.destination())
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertTrue(awaitMain { activity.destination() == R.id.intro_fragment })
    }

    @Test
    fun aProvisionedStartGoesWhereTheCodeDecides() {
        AppPrefs.markProvisioned()
        val activity = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
        // a returning user's section is MAIN: the tutorial, with the paywall only for "anchor"
        assertEquals(R.id.intro_fragment, activity.destination())
    }

    @Test
    fun aQuoteLinkOpensThatQuoteInThePager() {
        val id = "5e99728388c2ee0c9a621575"
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://motivation.easylife.studio/quote/$id")))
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
