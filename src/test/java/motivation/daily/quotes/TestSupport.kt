package motivation.daily.quotes

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import app.billing.repository.BillingRepository
import appserver.AppServer
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.ui.quote.QuoteFragment
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.iap.db.LocalBillingDb
import org.robolectric.Shadows.shadowOf
import java.net.URI

/**
 * LocalDb keeps one instance per process; each Robolectric test has a fresh application, so the
 * instance is closed and dropped after each test.
 */
fun closeQuoteDb() {
    val field = LocalDb::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as LocalDb?)?.close()
    field.set(null, null)
}

/**
 * The purchase database and the billing repository also keep one instance per process: closed
 * and dropped after each test.
 */
fun closeBillingDb() {
    for ((cls, name) in listOf(LocalBillingDb::class.java to "INSTANCE", BillingRepository::class.java to "instance")) {
        val field = cls.getDeclaredField(name).apply { isAccessible = true }
        (field.get(null) as? LocalBillingDb)?.close()
        field.set(null, null)
    }
}

/**
 * The quotes graph in a NavHostFragment of the activity, as the app enters it after the splash and
 * the tutorial.
 */
fun openQuoteGraph(activity: AppCompatActivity): NavHostFragment {
    val host = NavHostFragment()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
    host.navController.setGraph(host.navController.navInflater.inflate(R.xml.nav_graph).apply { startDestination = R.id.nav_graph_quote })
    return host
}

/** The quotes screen shows a quote page. */
fun NavHostFragment.showsAQuotePage() = (childFragmentManager.primaryNavigationFragment as? QuoteViewPagerFragment)
    ?.childFragmentManager?.fragments?.any { it is QuoteFragment && it.isResumed } == true

/**
 * The app server stand-in on the port of the quotes.api.url setting (pom.xml), one for the run.
 */
object TestServer {
    val server: AppServer by lazy { AppServer.start(URI(System.getProperty("quotes.api.url")).port) }
}

/**
 * Runs the main looper until the condition holds (background work posts back to it).
 */
fun awaitMain(timeoutMs: Long = 10_000, condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(20)
    }
    return false
}
