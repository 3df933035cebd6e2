/*
 * Robolectric tests for the share sheet opened from a quote page: copying, saving the image,
 * sharing to one app, and the invite mode that shares the app itself. Before each test the quotes
 * are synced, the theme and first-run guide preferences are reset, the quote graph is opened in a
 * plain AppCompatActivity, and the resumed QuoteFragment with a theme is kept in page. The
 * expected message and analytics category are built from page's quote and theme. install adds an
 * app that accepts ACTION_SEND, so the sheet can list it. The quote and billing databases are
 * closed after each test.
 */
package motivation.daily.quotes.share

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import app.share.InstagramShare
import app.util.SyncState
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeBillingDb
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.openQuoteGraph
import motivation.daily.quotes.ui.quote.QuoteFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.share.ShareDialogFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareTest {
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val activity get() = controller.get()
    private lateinit var host: NavHostFragment
    private lateinit var page: QuoteFragment
    /**
     * Returns null when the sheet is not shown, including after it dismisses itself.
     */
    private val sheet get() = host.childFragmentManager.fragments.filterIsInstance<ShareDialogFragment>().singleOrNull()

    private fun events() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }
    /**
     * Returns the text of the first clip item; with no clip, toString on null gives the string
     * "null".
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text.toString()
    /**
     * The quote text, then a "-author " line only when an author exists, then the site link,
     * joined by newlines.
     */
    private fun message() = listOfNotNull(page.quote.text, page.quote.author?.let { "-$it " }, "https://motivation.easylife.studio/").joinToString("\n")
    /**
     * The analytics parameter built from the quote id and the theme's bgName.
     */
    private fun category() = "item_category=${page.quote.id},${page.theme!!.bgName}"

    /** An app of the package that takes ACTION_SEND of the type. */
    private fun install(pkg: String, type: String) {
        // The activity is named after the package, so each installed app gets its own.
        val component = ComponentName(pkg, "$pkg.Share")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        // The filter needs the default category and the MIME type for an implicit ACTION_SEND
        // query to resolve to this activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
    }

    /** The quote page's share button. */
    private fun openSheet() {
        // Resetting the click timestamp lets the tap pass the click guard.
        SyncState.lastClickTime = 0
        page.requireView().findViewById<View>(R.id.share).performClick()
        assertTrue(awaitMain { sheet?.isResumed == true })
    }

    private fun click(id: Int) {
        sheet!!.requireView().findViewById<TextView>(id).performClick()
        // Each sheet action is expected to dismiss the sheet.
        assertTrue(awaitMain { sheet == null })
    }

    private fun clickGridItem(title: String) {
        val grid = sheet!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The grid lays out its items later, so its children are awaited.
        assertTrue(awaitMain { grid.childCount > 0 })
        (0 until grid.childCount).map { grid.getChildAt(it) }.single { it.findViewById<TextView>(R.id.name).text.toString() == title }.performClick()
        // Runs the work the item click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // the quotes synced as the app start does, the pager as the app enters it (no first-run guide)
    @Before
    fun openTheQuotePage() {
        // A null theme id leaves the theme to the app's default.
        AppPrefs.setString("quote_theme_id", null)
        // Switches off the first-run guide, which would otherwise come first.
        AppPrefs.setBoolean("quote_is_show_guide", false)
        runBlocking { QuoteSyncViewModel(app, app.repository).syncQuotes() }
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host = openQuoteGraph(activity)
        // Waits for the single resumed QuoteFragment with a theme and stores it in page.
        assertTrue(awaitMain {
            (host.childFragmentManager.primaryNavigationFragment as? QuoteViewPagerFragment)?.childFragmentManager?.fragments
                ?.filterIsInstance<QuoteFragment>()?.singleOrNull { it.isResumed && it.theme != null }?.also { page = it } != null
        })
    }

    @After
    fun close() {
        closeQuoteDb()
        closeBillingDb()
    }

    @Test
    fun copyPutsTheQuoteAndTheLinkOnTheClipboard() {
        openSheet()
        assertEquals("Copy quote", sheet!!.requireView().findViewById<TextView>(R.id.copy_link).text.toString())
        click(R.id.copy_link)
        assertEquals(message(), clipboard())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        assertTrue(events().any { it.startsWith("event clk_share_copy ") && it.contains(category()) })
    }

    @Test
    @Config(shadows = [FileInsertImage::class])
    fun saveAsksForTheStoragePermissionThenWritesTheThemedImageToTheGallery() {
        openSheet()
        click(R.id.share_email)
        // Without the permission, the first tap only requests it and inserts nothing.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The sheet is opened again because the first tap dismissed it.
        openSheet()
        assertEquals("Save image", sheet!!.requireView().findViewById<TextView>(R.id.share_email).text.toString())
        click(R.id.share_email)
        // The themed image is written as a PNG under the cache's share directory.
        assertTrue(File(app.cacheDir, "share/quote_${page.quote.id}.png").length() > 0)
        val saved = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI to "Daily Quotes", saved.uri to saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast())
        // Both taps are logged, the one without the permission as well as the granted one.
        assertEquals(2, events().count { it.startsWith("event clk_share_save ") && it.contains(category()) })
    }

    @Test
    fun whatsAppGetsTheQuoteText() {
        install("com.whatsapp", "text/plain")
        openSheet()
        clickGridItem("WhatsApp")
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.whatsapp" to Intent.ACTION_SEND, sent.`package` to sent.action)
        assertEquals(message(), sent.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(events().any { it.startsWith("event clk_share_wh ") && it.contains(category()) })
        assertTrue(awaitMain { sheet == null })
    }

    @Test
    fun inviteOpensTheSheetInAppModeWithTheAppsLinkAndText() {
        // as settings' invite row does (action_settings_to_invite)
        host.navController.navigate(R.id.navigation_share, bundleOf("is_share_app" to true))
        assertTrue(awaitMain { sheet?.isResumed == true })
        val grid = sheet!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Invite mode shows five grid items, none of them Instagram.
        assertTrue(awaitMain { grid.childCount == 5 })
        assertFalse((0 until 5).any { grid.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() == "Instagram" })
        click(R.id.copy_link)
        assertEquals("Get a daily dose of motivation: https://motivation.easylife.studio/app", clipboard())
        // The app-mode copy event carries no item_category.
        assertTrue(events().any { it.startsWith("event clk_share_app_copy ") && !it.contains("item_category") })
    }

    @Test
    fun instagramOpensTheProfileInTheAppAndTakesTheQuoteImage() {
        install("com.instagram.android", "image/*")
        // Opens the profile page in the installed app's package.
        InstagramShare.openInstagram(activity)
        val profile = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android" to Uri.parse("https://www.instagram.com/easylifestudio"), profile.`package` to profile.data)

        openSheet()
        clickGridItem("Instagram")
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android" to "image/*", sent.`package` to sent.type)
        // The same cache file, reached through a content URI on the app's provider authority.
        assertEquals("content://motivation.daily.quotes.provider/share/quote_${page.quote.id}.png", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The receiving app is given read access to that URI.
        assertTrue(sent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The quote message is also put on the clipboard.
        assertEquals(message(), clipboard())
        assertTrue(events().any { it.startsWith("event clk_share_ins ") && it.contains(category()) })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
