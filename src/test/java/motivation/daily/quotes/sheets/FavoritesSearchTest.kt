/*
 * Robolectric tests for the favorites and search sheets that open over the quote pager. Before
 * each test, quotes are synced from the local test server into the database, and a bare activity
 * hosts a NavHostFragment that starts on the quote graph. The helpers find a sheet among the
 * host's child fragments and read its list, its MultiStateView state and the texts of its laid-out
 * rows. Expected texts come straight from the quote_entities table. The favorites and search tests
 * end by tapping a row and checking that the pager opens that quote with every dialog gone.
 */
package motivation.daily.quotes.sheets

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.config.AppPrefs
import com.kennyc.view.MultiStateView
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteEntities
import motivation.daily.quotes.ui.favorite.FavoriteDialogFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import motivation.daily.quotes.ui.quote.QuoteViewPagerFragment
import motivation.daily.quotes.ui.search.SearchDialogFragment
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
import org.robolectric.shadows.ShadowLog
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FavoritesSearchTest {
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    private lateinit var host: NavHostFragment
    /**
     * The primary navigation fragment of the host; the cast throws if another destination is
     * primary, so it is only read once the pager is known to be shown.
     */
    private val pager get() = host.childFragmentManager.primaryNavigationFragment as QuoteViewPagerFragment
    /**
     * single() throws when no sheet of that type is attached, or when more than one is.
     */
    private inline fun <reified T : DialogFragment> sheet() = host.childFragmentManager.fragments.filterIsInstance<T>().single()
    private fun list(sheet: DialogFragment) = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    private fun state(sheet: DialogFragment) = sheet.requireView().findViewById<MultiStateView>(R.id.multi_state_view).viewState
    /**
     * Reads only the rows the RecyclerView has laid out, not every adapter item, and keeps the
     * CharSequence so its spans can be checked.
     */
    private fun rows(sheet: DialogFragment) = list(sheet).let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.content).text } }
    /**
     * Returns the first column of every row, with the args bound to the ? marks in order; the
     * cursor is closed by use.
     */
    private fun texts(sql: String, vararg args: String) = LocalDb.getDatabase(app).openHelper.readableDatabase.query(sql, args).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /** The quote pager opened by the tap: that quote comes first, and no sheet is left. */
    private fun assertPagerOpens(id: String) = assertTrue(awaitMain {
        // The quote must match both as the pager's argument and as its first item, so a pager
        // opened on another quote fails.
        pager.arguments?.getString("id") == id && pager.adapter.items.firstOrNull()?.quote?.id == id &&
            host.childFragmentManager.fragments.none { it is DialogFragment }
    })

    // the quotes synced from the server as the app start does, past the first-day offers and the
    // first-run guide (it animates without end); the quotes graph as the app enters it after the splash
    @Before
    fun openThePager() {
        // A day-old install time, with the guide flag off.
        AppPrefs.setLong("install_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))
        AppPrefs.setBoolean("quote_is_show_guide", false)
        // Blocks until the sync has written the quotes, so the sheets read a filled database.
        runBlocking { QuoteSyncViewModel(app, app.repository).syncQuotes() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host = NavHostFragment()
        // commitNow attaches the host at once, so its navController can be used on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // The start destination is changed before setGraph, so the pager is entered directly and
        // the splash is skipped.
        host.navController.setGraph(host.navController.navInflater.inflate(R.xml.nav_graph).apply { startDestination = R.id.nav_graph_quote })
        // A safe cast, since the pager may not be the primary fragment yet while the graph is
        // still settling.
        assertTrue(awaitMain { (host.childFragmentManager.primaryNavigationFragment as? QuoteViewPagerFragment)?.view != null })
    }

    @After
    fun close() = closeQuoteDb()

    @Test
    fun theFavoritesSheetListsTheFavouritesAndATapOpensOneInThePager() {
        // settings → favorites, as action_settings_to_favorite does
        host.navController.navigate(R.id.navigation_favorite)
        // A fresh database holds no favorites, so the sheet first shows the empty state.
        assertTrue(awaitMain { sheet<FavoriteDialogFragment>().view != null && state(sheet<FavoriteDialogFragment>()) == MultiStateView.ViewState.EMPTY })
        val favorites = pager.favoriteViewModel
        // Builds entities for two shipped quotes, with each text read from the database; single()
        // fails if an id is missing.
        val (a, b) = listOf("5e99728388c2ee0c9a621560", "5ee1836fdc483eff5599c10c").map { id ->
            QuoteEntities(id, texts("SELECT text FROM quote_entities WHERE quote_id = ?", id).single(), date = Date())
        }
        val sheet = sheet<FavoriteDialogFragment>()
        // one tap at a time, as a user taps: each trigger re-reads and posts the whole list
        favorites.triggerFavorite(a, true)
        assertTrue(awaitMain { rows(sheet).map { it.toString() } == listOf(a.text) })
        favorites.triggerFavorite(b, true)
        // Compared as sets, so the test does not depend on the order of the rows.
        assertTrue(awaitMain { state(sheet) == MultiStateView.ViewState.CONTENT && rows(sheet).map { it.toString() }.toSet() == setOf(a.text, b.text) })
        favorites.triggerFavorite(a, false)
        assertTrue(awaitMain { rows(sheet).map { it.toString() } == listOf(b.text) })

        // After the unfavorite only b is left, so row 0 is b.
        list(sheet).getChildAt(0).performClick()
        assertPagerOpens(b.id)
    }

    private fun search(query: String): SearchDialogFragment {
        val sheet = sheet<SearchDialogFragment>()
        // Passing true submits the query, as the keyboard's search key does.
        sheet.requireView().findViewById<SearchView>(R.id.search_view).setQuery(query, true)
        return sheet
    }

    @Test
    fun aSearchListsTheMatchingQuotesWithTheWordHighlightedAndATapOpensOne() {
        // the pager's search icon
        pager.requireView().findViewById<ImageView>(R.id.search).performClick()
        assertTrue(awaitMain { host.childFragmentManager.fragments.any { it is SearchDialogFragment && it.view != null } })
        val sheet = search("life")
        // the shipped quotes with the word "life" in their text (no author holds it)
        val expected = texts("SELECT text FROM quote_entities").filter { Regex("\\blife\\b", RegexOption.IGNORE_CASE).containsMatchIn(it) }.toSet()
        // The adapter's data is compared rather than the rows, because the rows hold only the
        // items laid out on screen.
        assertTrue(awaitMain { state(sheet) == MultiStateView.ViewState.CONTENT && sheet.adapter.data.map { it.text }.toSet() == expected && list(sheet).childCount > 0 })
        // in each row the word is bold
        for (text in rows(sheet)) {
            val start = text.toString().indexOf("life", ignoreCase = true)
            // Exactly one bold span must overlap the four letters of the first "life" in the row,
            // and the next line checks that it covers just those letters.
            val bold = (text as Spanned).getSpans(start, start + 4, StyleSpan::class.java).single { it.style == Typeface.BOLD }
            assertEquals(start to start + 4, text.getSpanStart(bold) to text.getSpanEnd(bold))
        }
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event search_result") })

        // With the list unscrolled, child 0 shows item 0.
        val first = sheet.adapter.data[0]
        list(sheet).getChildAt(0).performClick()
        assertPagerOpens(first.id)
    }

    @Test
    fun aOneLetterQueryDoesNothingAndAWordInNoQuoteShowsTheEmptyState() {
        host.navController.navigate(R.id.navigation_search)
        assertTrue(awaitMain { host.childFragmentManager.fragments.any { it is SearchDialogFragment && it.view != null } })
        // The trailing space counts search events and leaves out "event search_result".
        fun searches() = ShadowLog.getLogsForTag("FirebaseAnalytics").count { it.msg.startsWith("event search ") }

        var sheet = search("l")
        // Lets the main looper run for 500 ms, with a condition that never holds, so a delayed
        // search would have time to fire.
        awaitMain(500) { false }
        assertEquals(0, searches())
        assertEquals(MultiStateView.ViewState.CONTENT, state(sheet))
        // The one-letter query leaves the state at CONTENT, with no items.
        assertEquals(0, sheet.adapter.itemCount)

        // a word in no quote; a start of the quotes' ids, which are not searched
        for (query in listOf("zebra", "5e99")) {
            sheet = search(query)
            // Loading must also have ended, so the empty state is the final result and not one
            // shown while the search is still running.
            assertTrue(awaitMain { state(sheet) == MultiStateView.ViewState.EMPTY && sheet.viewModel.loading.value == false })
            val empty = sheet.requireView().findViewById<MultiStateView>(R.id.multi_state_view).getView(MultiStateView.ViewState.EMPTY)!!
            assertEquals(View.VISIBLE, empty.visibility)
        }

        // an author's name, and the start of a word
        sheet = search("frankl")
        assertTrue(awaitMain { state(sheet) == MultiStateView.ViewState.CONTENT && sheet.adapter.data.isNotEmpty() })
        assertEquals(texts("SELECT text FROM quote_entities WHERE author = ?", "Benjamin Franklin").toSet(), sheet.adapter.data.map { it.text }.toSet())
        // One search event each for "zebra", "5e99" and "frankl"; the one-letter query adds none.
        assertEquals(2 + 1, searches())
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // TestServer.server is read once for the class, before any test starts the app.
            TestServer.server
        }
    }
}
