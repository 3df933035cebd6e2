/*
 * Exercises the quote pager's category and theme sheets in Robolectric against the quotes,
 * categories and themes served by TestServer. @Before resets the preferences the sheets read and
 * write, then syncs quotes as the app start does. It then pauses the Choreographer, opens the
 * quote graph in a bare AppCompatActivity and waits for a quote page. Each test opens a sheet,
 * either by clicking a pager icon through open or by navigating to it. It then drives the sheet
 * with clicks or synthetic touches and checks AppPrefs, the nav back stack and the pager's items
 * or styling. Time moves only through frames, which steps the paused main looper 16 ms at a time;
 * settle repeats that step until its condition holds.
 */
package motivation.daily.quotes.quote

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import app.util.SyncState
import app.ui.ext.loadThemeDrawable
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeBillingDb
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.openQuoteGraph
import motivation.daily.quotes.showsAQuotePage
import motivation.daily.quotes.ui.quote.QuoteFragment
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteThemeDialogFragment
import motivation.daily.quotes.ui.quote.QuoteViewModel
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.views.StickHeaderItemDecoration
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
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The pager's categories and themes sheets, on the categories and themes of the app server stand-in. */
@RunWith(RobolectricTestRunner::class)
class QuoteSheetsTest {
    /**
     * Read on each access, as each test runs in a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var host: NavHostFragment
    private val nav get() = host.navController
    /**
     * Recomputed on each access, so it follows whatever fragment the nav host currently marks as
     * primary.
     */
    private val pager get() = host.childFragmentManager.primaryNavigationFragment as QuoteViewPagerFragment
    /**
     * Keeps only items that carry a quote, so the category checks see just the quote pages.
     */
    private val pagerQuotes get() = pager.adapter.items.mapNotNull { it.quote }

    /**
     * ms is cut to whole 16 ms frames: the default runs one frame, frames(500) runs 31 frames (496
     * ms), and anything under 16 runs none.
     */
    private fun frames(ms: Long = 16) = repeat((ms / 16).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    /**
     * The lambda given to awaitMain moves the clock one frame before each check, so animations and
     * posted work advance between tries; a false result fails the assertion.
     */
    private fun settle(condition: () -> Boolean) = assertTrue(awaitMain { frames(); condition() })

    /**
     * The reified T lets one helper find whichever sheet type the clicked icon opens among the nav
     * host's child fragments.
     */
    private inline fun <reified T : DialogFragment> open(icon: Int): T {
        // Cleared before clicking, so a click time left by an earlier step or test is not what the
        // click handling reads.
        SyncState.lastClickTime = 0
        pager.requireView().findViewById<View>(icon).performClick()
        // Waits until exactly one sheet of that type is resumed; singleOrNull gives null, and so
        // false, while there are none or two.
        settle { host.childFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.isResumed == true }
        return host.childFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * A dismissed sheet leaves the fragment manager only once its transaction runs, hence the
     * settle loop.
     */
    private fun gone(sheet: DialogFragment) = settle { sheet !in host.childFragmentManager.fragments }

    /**
     * Depth-first with each parent before its children, so the order of the chips below follows
     * the layout order.
     */
    private fun views(root: View): List<View> = listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The chips of the categories sheet by their category's title. */
    private fun chips(sheet: QuoteGroupDialogFragment) =
        views(sheet.requireView().findViewById(R.id.recycler_view)).filter { it.id == R.id.cardSelectTag }.associateBy { (it.tag as Category).title }

    /**
     * Titles of the chips whose selectCategory mark is selected; the mark, not the chip itself,
     * carries the state.
     */
    private fun selected(sheet: QuoteGroupDialogFragment) =
        chips(sheet).filterValues { it.findViewById<ImageView>(R.id.selectCategory).isSelected }.keys

    /**
     * Pairs the current destination with its key_from argument, so one check covers both the
     * paywall and which sheet sent the user there.
     */
    private fun paywallFrom() = nav.currentDestination?.id to nav.currentBackStackEntry?.arguments?.getString("key_from")

    // the pager as QuotePagerTest opens it, on a first run synced from the server
    @Before
    fun openThePager() {
        // Dated one day before now, so the install counts as a day old when the pager reads it.
        AppPrefs.setLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        AppPrefs.quoteCategoryTitles = null
        // Cleared so the sheets start from their defaults for the theme, the font and the reminder
        // categories.
        for (key in listOf("quote_theme_id", "theme_font_path", "quote_remainder_category_titles")) AppPrefs.setString(key, null)
        // Starts every test on the background tab, since the font test switches it and AppPrefs
        // outlives each test.
        AppPrefs.setInt("cur_theme_dialog_tab", R.id.radio_bg)
        // The guide counts as already seen, so no guide fragment overlays the pager.
        AppPrefs.setBoolean("quote_is_show_guide", false)
        // runBlocking finishes the sync before the activity starts, so the pager reads stored
        // quotes, categories and themes.
        runBlocking { QuoteSyncViewModel(app, app.repository).syncQuotes() }
        ShadowChoreographer.setPaused(true)
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host = openQuoteGraph(controller.get())
        settle { host.showsAQuotePage() }
    }

    @After
    fun close() {
        // Closed after each test so the next test's application opens its own databases.
        closeQuoteDb()
        closeBillingDb()
    }

    @Test
    fun chipsToggleWithOneAlwaysSelectedALockedOneGoesToThePaywallAndDoneReloadsThePager() {
        val sheet = open<QuoteGroupDialogFragment>(R.id.iv_category)
        // The chips bind asynchronously; the six categories come from the sync in openThePager.
        settle { chips(sheet).size == 6 }
        assertEquals(listOf("Motivation", "Success", "Life", "Happiness", "Love", "Courage"), chips(sheet).keys.toList())
        // Love is a locked category, marked by its visible lock icon.
        assertEquals(View.VISIBLE, chips(sheet).getValue("Love").findViewById<View>(R.id.lockCategory).visibility)
        // With quoteCategoryTitles cleared, the first category is selected by default.
        assertEquals(setOf("Motivation"), selected(sheet))
        // the only selected chip stays selected
        chips(sheet).getValue("Motivation").performClick()
        frames()
        // Deselecting the only selected chip is refused.
        assertEquals(setOf("Motivation"), selected(sheet))
        chips(sheet).getValue("Success").performClick()
        frames()
        chips(sheet).getValue("Motivation").performClick()
        frames()
        // Success was added first, giving Motivation and Success, so Motivation could then be
        // dropped, leaving Success alone.
        assertEquals(setOf("Success"), selected(sheet))
        // Each toggle is written to the preference at once, before Done is pressed.
        assertEquals(listOf("Success"), AppPrefs.quoteCategoryTitles)
        // a premium category: the paywall, the selection unchanged
        chips(sheet).getValue("Love").performClick()
        // The locked chip navigates to the premium destination with key_from set to categories.
        settle { paywallFrom() == R.id.navigation_premium to "categories" }
        assertEquals(listOf("Success"), AppPrefs.quoteCategoryTitles)
        // Popping the paywall returns to the sheet, which is still shown.
        nav.popBackStack()
        sheet.requireView().findViewById<View>(R.id.tvDone).performClick()
        gone(sheet)
        // After Done the pager reloads, and every quote page now carries the success tag.
        settle { pagerQuotes.isNotEmpty() && pagerQuotes.all { "success" in it.tags } }
    }

    @Test
    fun inReminderModeTheChipsSetTheReminderCategoriesAndTellTheScreenBelow() {
        // The fromRemainder argument opens the same sheet in reminder mode.
        nav.navigate(R.id.navigation_category, bundleOf("fromRemainder" to true))
        settle { host.childFragmentManager.fragments.filterIsInstance<QuoteGroupDialogFragment>().singleOrNull()?.let { chips(it).size == 6 } == true }
        val sheet = host.childFragmentManager.fragments.filterIsInstance<QuoteGroupDialogFragment>().single()
        // the reminder starts from the quotes' categories
        assertEquals(setOf("Motivation"), selected(sheet))
        chips(sheet).getValue("Courage").performClick()
        frames()
        // In reminder mode a click appends to the reminder list, stored comma-separated after the
        // categories already selected; the quotes' own categories stay unchanged.
        assertEquals("Motivation,Courage", AppPrefs.getString2("quote_remainder_category_titles", null))
        assertEquals(listOf("Motivation"), AppPrefs.quoteCategoryTitles)
        // The home entry's saved state tells the screen below that the reminder choice changed.
        assertEquals(true, nav.getBackStackEntry(R.id.home).savedStateHandle.get<Boolean>("isChanged"))
        sheet.requireView().findViewById<View>(R.id.tvDone).performClick()
        gone(sheet)
        // the pager keeps its quotes
        frames(500)
        assertTrue(pagerQuotes.all { "motivation" in it.tags })
    }

    @Test
    fun aPickedThemeOrFontRestylesThePagerAndIsKeptALockedThemeGoesToThePaywall() {
        var sheet = open<QuoteThemeDialogFragment>(R.id.iv_pallete)
        // A separate view model reads the stored themes to give the expected order of the sheet's
        // theme rows.
        val themeIds = QuoteViewModel(app, app.repository).let { vm -> assertTrue(awaitMain { vm.themes.value != null }); vm.themes.value!!.map { it.id } }
        // Header items have no entities, so mapNotNull leaves only the theme rows to compare with
        // themeIds.
        settle { sheet.adapter.data.mapNotNull { it.entities?.id } == themeIds }
        assertTrue(sheet.adapter.data[0].isHeader)
        // Scrolls first, since RecyclerView binds view holders only for positions on screen.
        fun item(pos: Int): View {
            val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            list.scrollToPosition(pos)
            settle { list.findViewHolderForAdapterPosition(pos) != null }
            return list.findViewHolderForAdapterPosition(pos)!!.itemView
        }
        // a premium theme: the paywall, nothing applied (the start applied the second theme)
        item(sheet.adapter.data.indexOfFirst { it.entities?.id == "t4" }).performClick()
        settle { paywallFrom() == R.id.navigation_premium to "themes" }
        // t2 is still the theme applied at the start; the locked t4 changed nothing.
        assertEquals("t2", AppPrefs.getString2("quote_theme_id", null))
        nav.popBackStack()
        // An unlocked theme applies at once and closes the sheet.
        item(sheet.adapter.data.indexOfFirst { it.entities?.id == "t1" }).performClick()
        gone(sheet)
        assertEquals("t1", AppPrefs.getString2("quote_theme_id", null))
        settle { (pager.requireView().findViewById<ImageView>(R.id.bg).drawable as? ColorDrawable)?.color == Color.parseColor("#3F51B5") }

        // the font tab, then a font
        sheet = open(R.id.iv_pallete)
        settle { sheet.adapter.data.isNotEmpty() }
        // Item 0 is the header holding the tab radios; choosing the font tab swaps the theme rows
        // for font rows.
        item(0).findViewById<View>(R.id.radio_font).performClick()
        // Every row after the header must be a font, showing that the tab switch has reloaded the
        // data.
        settle { sheet.adapter.data.drop(1).isNotEmpty() && sheet.adapter.data.drop(1).all { it.font != null } }
        item(sheet.adapter.data.indexOfFirst { it.font?.fontPath == "MuktaMahee-Light.ttf" }).performClick()
        gone(sheet)
        assertEquals("MuktaMahee-Light.ttf", AppPrefs.getString2("theme_font_path", null))
        val content = pager.childFragmentManager.fragments.filterIsInstance<QuoteFragment>().first { it.isResumed }.requireView().findViewById<TextView>(R.id.content)
        settle { content.typeface != null }

        // kept: the next start applies the theme, and the sheet opens on the font tab
        val restarted = QuoteViewModel(app, app.repository)
        assertTrue(awaitMain { restarted.selectedTheme.value?.id == "t1" })
        // The tab choice is kept too, so the sheet next opens on fonts.
        assertEquals(R.id.radio_font, AppPrefs.getInt2("cur_theme_dialog_tab", 0))
        // Applying t1 and a font did not make the user premium.
        assertFalse(AppPrefs.getBoolean2("premium_user", false))
    }

    @Test
    fun themeBackgroundsAndFontsLoadFromTheAppsAssetsAndFromTheAppServer() {
        // Themes keyed by id, taken from the pager's view model, which the start has already
        // filled.
        val themes = pager.quoteViewModel.themes.value!!.associateBy { it.id }
        val bg = pager.requireView().findViewById<ImageView>(R.id.bg)
        val content = pager.childFragmentManager.fragments.filterIsInstance<QuoteFragment>().first { it.isResumed }.requireView().findViewById<TextView>(R.id.content)
        // No typeface is set until a theme that has a font is applied.
        assertEquals(null, content.typeface)
        // a background and a font that the theme names by the app server's URL
        assertTrue(themes.getValue("permanent_marker").bgName!!.startsWith(TestServer.server.url()))
        pager.quoteViewModel.applyQuoteTheme(themes.getValue("permanent_marker"))
        // Passes only once the theme is selected, the background is a bitmap and a typeface is
        // set.
        settle { pager.quoteViewModel.selectedTheme.value?.id == "permanent_marker" && bg.drawable is BitmapDrawable && content.typeface != null }
        // a background under the assets' theme/bg
        val remote = bg.drawable
        pager.quoteViewModel.applyQuoteTheme(themes.getValue("rubik_mono_one"))
        settle { pager.quoteViewModel.selectedTheme.value?.id == "rubik_mono_one" && bg.drawable is BitmapDrawable && bg.drawable !== remote }
        // from a coroutine on the main thread too
        assertTrue(runBlocking { app.loadThemeDrawable("menlo2.png") } is BitmapDrawable)
    }

    @Test
    fun aTapOnTheStickyHeaderClicksOnlyTheTabUnderIt() {
        val sheet = open<QuoteThemeDialogFragment>(R.id.iv_pallete)
        settle { sheet.adapter.data.isNotEmpty() }
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A lambda, so each tap reads the header view as it was last drawn.
        val header = { (list.getItemDecorationAt(0) as StickHeaderItemDecoration).headerViews.getValue(0) }
        // near the left of a view of the drawn header (a tab lies in the tabs' group), at its middle or at the header's foot
        fun tap(id: Int, foot: Boolean = false) {
            // Drawing the list makes the decoration build and lay out its header views before they
            // are measured.
            list.draw(Canvas(Bitmap.createBitmap(list.width, list.height, Bitmap.Config.ARGB_8888)))
            val v = header().findViewById<View>(id)
            val group = v.parent as View
            // A view inside the tabs' group has coordinates relative to that group, so the group's
            // offset is added; a direct child of the header needs none.
            val (dx, dy) = if (group === header()) 0 to 0 else group.left to group.top
            val x = dx + v.left + 2f
            // With foot set, the tap lands 2 px above the header's bottom, in the padding under
            // the tabs and on no tab.
            val y = if (foot) header().height - 2f else dy + v.top + v.height / 2f
            // A DOWN and an UP at one point, sent through the list's own touch dispatch, as a
            // finger tap would arrive.
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
            frames(500)
        }
        tap(R.id.radio_font)
        // The tap on the font tab switched the stored tab.
        assertEquals(R.id.radio_font, AppPrefs.getInt2("cur_theme_dialog_tab", 0))
        // the title above the tabs, and the header's padding below the background tab
        tap(R.id.title)
        tap(R.id.radio_bg, foot = true)
        // Neither the title nor the padding under the background tab switched it back.
        assertEquals(R.id.radio_font, AppPrefs.getInt2("cur_theme_dialog_tab", 0))
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // Reading the property starts the shared server once for the class.
            TestServer.server
        }
    }
}
