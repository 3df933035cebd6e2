/*
 * Exercises the quote Room database under Robolectric: each test opens LocalDb on the test
 * application, drives its DAOs (tag, popular, quote, group) directly or through markQuoteRead and
 * QuoteViewModel, and checks the rows read back. open must set the AppUtils context before
 * getDatabase, and closeQuoteDb after each test releases the database. The last test leaves the
 * database alone and checks that AppPrefs round-trips a ReminderSetting and the category title
 * lists.
 */
package motivation.daily.quotes.data

import org.robolectric.RuntimeEnvironment
import app.config.AppPrefs
import app.data.dao.PopularEntity
import app.quote.observer.markQuoteRead
import app.util.AppUtils
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.data.db.QuoteGroupEntities
import motivation.daily.quotes.data.db.QuoteTagEntities
import motivation.daily.quotes.ui.quote.QuoteViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuoteDbTest {
    /**
     * Set in open before each test; every DAO in the test comes from this one handle.
     */
    private lateinit var db: LocalDb

    @Before
    fun open() {
        // Order matters: the next line reads the context back from AppUtils, so it must be stored
        // here first.
        AppUtils.setAppContext(RuntimeEnvironment.getApplication())
        db = LocalDb.getDatabase(AppUtils.getAppContext())
    }

    @After
    fun close() = closeQuoteDb()

    @Test
    fun assetDatabaseGivesTheQuotesOfTheChosenCategories() = runBlocking {
        val tags = db.getQuoteTagDao()
        // A Category pairs a title with its tag list; with the one tag courage, every quote
        // returned must carry exactly that tag list.
        val courage = tags.getQuotesByCategories(listOf(Category("Courage", listOf("courage"))))
        // The asset data is expected to hold exactly six courage quotes.
        assertEquals(6, courage.size)
        assertTrue(courage.all { it.tags == listOf("courage") })
        // ordered by author, then text; quotes of two categories come back once each
        assertEquals(courage.sortedWith(compareBy({ it.author }, { it.text })), courage)
        // The Love category carries a third argument ("pro"); the two categories together are
        // expected to yield twelve quotes.
        val two = tags.getQuotesByCategories(listOf(Category("Life", listOf("life")), Category("Love", listOf("love"), listOf("pro"))))
        assertEquals(12, two.size)
        // An empty category list gives an empty result, not every quote.
        assertEquals(0, tags.getQuotesByCategories(emptyList()).size)
    }

    @Test
    fun favoriteIsAddedAndRemoved() = runBlocking {
        val tags = db.getQuoteTagDao()
        // Any Life quote serves; only its id is used below.
        val quote = tags.getQuotesByCategories(listOf(Category("Life", listOf("life")))).first()
        // The tag row links the quote id to the favorite tag, stamped with the current time in
        // milliseconds.
        val favorite = QuoteTagEntities(quote.id, "favorite", System.currentTimeMillis())
        tags.insert(favorite)
        // Inserting the same row twice must not yield a second favorite: the list below holds the
        // id once.
        tags.insert(favorite)
        assertEquals(listOf(quote.id), tags.getFavoriteQuotes().map { it.id })
        tags.delete(favorite)
        assertEquals(0, tags.getFavoriteQuotes().size)
    }

    @Test
    fun popularQuotesComeFirstByWeightAndReadOnesDropOut() = runBlocking {
        val success = listOf(Category("Success", listOf("success")))
        val quotes = db.getQuoteTagDao().getQuotesByCategories(success)
        // Clearing first means only the three weights inserted next decide the order.
        db.getPopularDao().clear()
        // Weights 5, 50 and 20 for quotes 0, 1 and 2; sorted by descending weight that gives 1
        // (50), 2 (20), 0 (5), the order asserted below.
        db.getPopularDao().insertAll(PopularEntity(quotes[0].id, 5), PopularEntity(quotes[1].id, 50), PopularEntity(quotes[2].id, 20))
        val popular = db.getQuoteTagDao().getPopularQuotesByCategories(success)
        assertEquals(listOf(quotes[1].id, quotes[2].id, quotes[0].id), popular.map { it.id })

        // Storing quote 1 again with a nonzero readTime marks it read, so it drops out, leaving 2
        // then 0.
        db.getQuoteDao().insert(quotes[1].copy(readTime = 1000L))
        assertEquals(listOf(quotes[2].id, quotes[0].id), db.getQuoteTagDao().getPopularQuotesByCategories(success).map { it.id })
        // Resetting readTime brings quote 1 back, so the count returns to three.
        db.getQuoteDao().clearReadTime()
        assertEquals(3, db.getQuoteTagDao().getPopularQuotesByCategories(success).size)
    }

    @Test
    fun aQuoteMarkedReadIsStoredThoughItHadNoRowYet() = runBlocking {
        // copy swaps in a different id, so the quote handed to markQuoteRead is not the row that
        // was fetched.
        val quote = db.getQuoteTagDao().getQuotesByCategories(listOf(Category("Life", listOf("life")))).first().copy(id = "5f0000000000000000000001")
        markQuoteRead(quote)
        db.getQuoteTagDao().insert(QuoteTagEntities(quote.id, "favorite", 1L))
        // The favorites list is expected to contain the new id, which the test counts on
        // markQuoteRead having stored.
        assertEquals(listOf(quote.id), db.getQuoteTagDao().getFavoriteQuotes().map { it.id })
    }

    @Test
    fun aGroupWithNoCategoriesReadsBackEmpty() = runBlocking {
        // A group stored with an empty category list.
        db.getQuoteGroupDao().insertAll(QuoteGroupEntities("empty", "Empty", emptyList()))
        val app = RuntimeEnvironment.getApplication() as QuotesApp
        // The view model reads groups through the application's repository rather than this test's
        // database handle.
        val model = QuoteViewModel(app, app.repository)
        // awaitMain polls until the group list holds the group with id empty; a null group field
        // fails the check, so an empty category list must read back as an empty list, not null.
        assertTrue(awaitMain { model.groups.value?.find { it.id == "empty" }?.group?.isEmpty() == true })
    }

    @Test
    fun prefsKeepTheReminderSettingAndCategoryTitles() {
        // The setting is stored as JSON under reminder_setting, where the end time uses the key
        // end_at.
        AppPrefs.reminderSetting = ReminderSetting(count = 4, startAtTime = "9:00", endAtTime = "21:30", sound = false)
        AppPrefs.quoteCategoryTitles = listOf("Life", "Courage")
        assertTrue(AppPrefs.getString2("reminder_setting", null)!!.contains("\"end_at\":\"21:30\""))
        // Reading back gives an equal value, so the JSON round trip keeps all four fields.
        assertEquals(ReminderSetting(4, "9:00", "21:30", false), AppPrefs.reminderSetting)
        assertEquals(listOf("Life", "Courage"), AppPrefs.quoteCategoryTitles)
        // The remainder titles are expected to read back the same list that was set as the
        // category titles.
        assertEquals(listOf("Life", "Courage"), AppPrefs.quoteRemainderCategoryTitles)
    }
}
