/*
 * Robolectric tests of what creating QuotesApp leaves behind, and of the app's calls to the local
 * test server. The class setup checks that ApiClient's base URL is this server's URL, so every
 * request in the tests reaches it. Some tests inspect state that the start left: prefs, Timber
 * trees, remote configs, WorkManager jobs and the device id. Others run a step directly, such as
 * the quote sync, the token sync, a push event or an install referrer broadcast. The results are
 * then read back from the database, the prefs, the requests the server recorded and the analytics
 * events logged under the FirebaseAnalytics tag.
 */
package motivation.daily.quotes.startup

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import androidx.work.WorkManager
import app.Analytics
import app.ApiClient
import app.quote.observer.LoadState
import app.quote.observer.QuoteRepository
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import app.StartupTask
import app.util.AppUtils
import app.config.AppPrefs
import app.config.RemoteConfigs
import app.util.DeviceId
import appserver.AppServer
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.service.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import push.SendPushEventContinuation
import timber.log.Timber
import app.logging.CrashlyticsTree
import app.logging.FileTree

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private val server get() = TestServer.server

    @After
    fun close() = closeQuoteDb()

    @Test
    fun creatingTheAppRunsTheStartupWorkToItsEnd() {
        // Nothing in the test sets the install time, so a positive value shows that the app start
        // stored it.
        assertTrue(AppPrefs.installTime > 0)
        assertTrue(Timber.forest().any { it is CrashlyticsTree } && Timber.forest().any { it is FileTree })
        assertEquals("quotes.premium.", RemoteConfigs.getPremiumProducts()!!.prefix)
        assertEquals(3L, RemoteConfigs.getAdConfig()!!.freeMinutes)
        assertTrue(RemoteConfigs.getIAdConfig()!!.enable)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "user property push_type=all" })
        // the reminder schedule is the last step
        val work = WorkManager.getInstance(app).getWorkInfosByTag("push_worker_restart_tomorrow").get()
        // Finished jobs are ignored; exactly one pending restart job must exist under the tag.
        assertEquals(1, work.count { !it.state.isFinished })
    }

    @Test
    fun theSyncFillsGroupsPopularIdsAndThemesFromTheServer() = runBlocking {
        val sync = QuoteSyncViewModel(app, app.repository)
        sync.syncQuotes()
        assertTrue(awaitMain { sync.state.value == LoadState.SUCCESS })
        val db = LocalDb.getDatabase(app).openHelper.readableDatabase
        // Reads the single COUNT(*) value from the first row.
        fun count(table: String) = db.query("SELECT COUNT(*) FROM $table").use { it.moveToFirst(); it.getInt(0) }
        assertEquals(2, count("quote_group_entities"))
        // the served ids plus the two fixed top ones
        assertEquals(7, count("quote_popular"))
        assertEquals(9, count("quote_theme_entities"))
        // the stored groups read back as the categories the quotes are picked by
        AppPrefs.quoteCategoryTitles = listOf("Love", "Courage")
        val categories = QuoteRepository.getCurCategoryList(false)
        assertEquals(listOf("Love", "Courage"), categories.map { it.title })
        assertTrue(categories[0].isRequirePremium)
        // The 12 quotes are taken from the categories chosen above.
        assertEquals(12, QuoteRepository.getQuotes(false).size)
    }

    @Test
    fun aSecondStartKeepsTheDeviceIdAndGroup() {
        val id = DeviceId.getDeviceId(app)
        val group = AppPrefs.isDeviceTestA()
        // Each default is the opposite of the expected value, so a key that was never stored makes
        // the assert fail.
        assertEquals(id, AppPrefs.getString2("device_id", null))
        assertEquals(group, AppPrefs.getBoolean2("device_test_a", !group))
        // another process would make another candidate id; the stored one wins
        assertEquals(id, AppPrefs.getDeviceId("another-candidate"))
    }

    @Test
    fun theTokenSyncSignsInAndRegistersTheDevice() {
        // a start with no user and no sync in the last 12 hours
        assertTrue(awaitMain { !AppUtils.isTokenSyncing })
        // Clearing the user, the sync time and the push token makes the next StartupTask run the
        // token sync.
        AppPrefs.user = null
        AppPrefs.setLong("last_push_token_sync", 0L)
        AppPrefs.setString("push_token", null)
        StartupTask(app)()
        // A positive sync time shows that the sync ran to its end.
        assertTrue(awaitMain { AppPrefs.getLong2("last_push_token_sync", 0L) > 0 })
        val user = AppPrefs.user!!
        val issued = server.users().single { it.userId == user.userId }
        // The login sent the device id as its secret, so the server's user for this id is keyed by
        // it.
        assertEquals(DeviceId.getDeviceId(app), issued.secret)
        val device = server.posted(AppServer.DEVICES).last()
        // The device was registered with the token issued at sign-in, and its body carries the
        // stored push token.
        assertEquals(user.token, device.token)
        assertTrue(device.body.contains(AppPrefs.getString2("push_token", null)!!))
    }

    @Test
    fun aPushEventReachesTheServerWithTheUserId() = runBlocking {
        // Signs in first, so the event can carry a user id and an access token.
        AppUtils.autoLoginServer(app)
        SendPushEventContinuation(app, "DeviceOpen", "campaign=7")()
        val event = server.posted(AppServer.PUSH_EVENT).last()
        assertTrue(event.body.contains("\"uid\":\"${AppPrefs.user!!.userId}\""))
        assertTrue(event.body.contains("\"eventType\":\"DeviceOpen\""))
        // value=0 matches the code 0 that the server sends with every accepted request.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event saas_api") && it.msg.contains("value=0") })
    }

    @Test
    fun serverErrorsBecomeCodesAndA401OutsideAuthSignsOut() = runBlocking {
        // the start's own token sync signs in too: let it finish first
        assertTrue(awaitMain { !AppUtils.isTokenSyncing })
        val api = app.quotesApi()
        AppUtils.autoLoginServer(app)
        // 400 on the auth path: a code, the user stays
        val login = api.requestProviderToken(mapOf("secret" to ""))
        assertEquals(400, login.code)
        assertNull(login.data)
        assertNotNull(AppPrefs.user)
        // 401 elsewhere: a code, and the user is signed out
        AppPrefs.user = User("someone", "not-issued")
        assertEquals(401, api.registerDevice(mapOf("deviceId" to "x")).code)
        // The sign-out does not happen at once, so the test waits for the user to become null.
        assertTrue(awaitMain { AppPrefs.user == null })
    }

    @Test
    fun theInstallReferrerGivesTheStoreEventAndCampaign() {
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val pm = shadowOf(app.packageManager)
        // The store package is installed with a version code, and the bind intent resolves to the
        // referrer service.
        pm.installPackage(PackageInfo().apply { packageName = store.packageName; longVersionCode = 90000000L })
        pm.addResolveInfoForIntent(Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(store),
            ResolveInfo().apply { serviceInfo = ServiceInfo().apply { packageName = store.packageName; name = store.className } })
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            // The bound service returns a Bundle whose install_referrer holds both UTM values.
            override fun c(request: Bundle?) = Bundle().apply { putString("install_referrer", "utm_source=ads&utm_campaign=spring") }
        })

        // The broadcast starts the referrer read; the campaign_details event marks its end.
        app.sendBroadcast(Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.packageName))
        assertTrue(awaitMain { ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event campaign_details") } })
        val events = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
        assertTrue(events.any { it.startsWith("event store") && it.contains("item_name=utm_source=ads&utm_campaign=spring") })
        // The campaign value of the referrer is stored in the analytics logger's prefs.
        assertEquals("spring", Analytics.logger.prefs.getString("campaign_utm_campaign", null))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
            // Checks the base URL before any test, so no request can leave for another host.
            assertEquals(TestServer.server.url(), ApiClient.baseUrl)
        }
    }
}
