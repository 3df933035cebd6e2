/*
 * Drives the push service through Robolectric. Each test hands FcmService a RemoteMessage built
 * from key-value pairs, then checks three things: the notifications held by the shadowed
 * NotificationManager, the intent a tap would send into MainActivity's navigation, and the posts
 * recorded by TestServer. The service is built lazily, once per test instance. The @BeforeClass
 * hook starts the shared server before any test runs. After each test the quote database is closed
 * and push_type is cleared, so a test that turns pushes off cannot silence the next one.
 */
package motivation.daily.quotes.push

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.navigation.findNavController
import app.config.AppPrefs
import app.util.AppUtils
import appserver.AppServer
import com.google.firebase.messaging.RemoteMessage
import motivation.daily.quotes.QuotesApp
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
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Read on each access, since Robolectric gives every test a fresh application instance.
     */
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private val server get() = TestServer.server
    /**
     * Every notification posted so far, in posting order; single() below fails if the push posted
     * none or more than one.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Lazy, so the service is built in the running test's application on the first push or
     * onNewToken call.
     */
    private val service by lazy { Robolectric.buildService(FcmService::class.java).create().get() }

    /**
     * Each pair becomes a string extra beside a fixed "from" sender, so onMessageReceived sees
     * them as the message's data.
     */
    private fun push(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "sender"); data.forEach { (k, v) -> putString(k, v) } }))

    /**
     * Matches the raw body text, so it relies on the eventType key being written with no spaces
     * around the colon.
     */
    private fun events(type: String) = server.posted(AppServer.PUSH_EVENT).filter { it.body.contains("\"eventType\":\"$type\"") }

    @After
    fun close() {
        closeQuoteDb()
        // AppPrefs outlives each test's application
        AppPrefs.setString("push_type", null)
    }

    @Test
    fun aLinkPushPostsANotificationWhoseTapOpensTheLinkInTheApp() {
        // the pager's first-run guide animates without end: frames come only as the clock moves
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val id = "5e99728388c2ee0c9a621590"
        // The nanosecond stamp makes the params unique, so the event checks below cannot match
        // posts left on the shared server by earlier tests.
        val params = "campaign=${System.nanoTime()}"
        push("uri" to "/quote/$id", "title" to "Courage", "body" to "Be brave today", "quote_id" to id, "serverParams" to params)

        val shown = notifications.single()
        assertEquals("Courage", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Be brave today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The DeviceReceive post carries this push's serverParams, which ties it to this message.
        assertTrue(awaitMain { events("DeviceReceive").any { it.body.contains(params) } })

        // savedIntent is the Intent wrapped by the notification's PendingIntent, read without
        // sending it.
        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals("https://motivation.easylife.studio/quote/$id", tap.dataString)
        assertEquals("push", tap.getStringExtra("from"))
        assertEquals(id, tap.getStringExtra("quote_id"))
        // the app is running: the tap reaches it as a new intent
        controller.newIntent(tap)
        val nav = controller.get().findNavController(R.id.nav_host_fragment)
        // The link leads to the home destination, with the quote id as its id argument.
        assertTrue(awaitMain { nav.currentDestination?.id == R.id.home })
        assertEquals(id, nav.currentBackStackEntry?.arguments?.getString("id"))
        assertTrue(awaitMain { events("DeviceOpen").any { it.body.contains(params) } })
    }

    @Test
    fun silentPushesAndPushesTurnedOffPostNothing() {
        push("silent" to "1", "uri" to "/quote/5e99728388c2ee0c9a621590")
        AppPrefs.setString("push_type", "off")
        push("uri" to "/quote/5e99728388c2ee0c9a621590", "title" to "Courage")
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aNewTokenIsRegisteredWithTheAppServer() {
        // the start's own token sync goes first
        assertTrue(awaitMain { !AppUtils.isTokenSyncing })
        // A unique token, so the DEVICES post found below comes from this call and not from the
        // start's own sync.
        val token = "token-${System.nanoTime()}"
        service.onNewToken(token)
        assertTrue(awaitMain { server.posted(AppServer.DEVICES).any { it.body.contains(token) } })
        assertTrue(awaitMain { AppPrefs.getString2("push_token", null) == token })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property is enough to start the shared server before the first test.
            TestServer.server
        }
    }
}
