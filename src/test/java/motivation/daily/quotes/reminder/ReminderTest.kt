/*
 * Robolectric tests for the reminder sheet, the WorkManager jobs that schedule reminders, and the
 * worker that posts a quote notification. Tests set the reminder setting and category titles in
 * AppPrefs, open ReminderDialogFragment through MainActivity's nav host, and read the scheduled
 * work back by tag from WorkManager's own database. localTime moves the default time zone so that
 * the local clock reads a chosen time. After each test the default zone is restored, the quote
 * database is closed and WorkManager's process-wide instance is dropped.
 */
package motivation.daily.quotes.reminder

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.config.AppPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import motivation.daily.quotes.QuotesApp
import motivation.daily.quotes.R
import motivation.daily.quotes.TestServer
import motivation.daily.quotes.awaitMain
import motivation.daily.quotes.closeQuoteDb
import motivation.daily.quotes.data.ReminderSetting
import motivation.daily.quotes.data.db.Category
import motivation.daily.quotes.data.db.LocalDb
import motivation.daily.quotes.push.QuoteNotificationWorker
import motivation.daily.quotes.ui.main.MainActivity
import motivation.daily.quotes.ui.noti.ReminderDialogFragment
import motivation.daily.quotes.ui.quote.QuoteGroupDialogFragment
import motivation.daily.quotes.ui.quote.QuoteSyncViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import push.ReminderScheduler
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ReminderTest {
    /**
     * Cast to QuotesApp for its repository, which the quote sync needs.
     */
    private val app get() = RuntimeEnvironment.getApplication() as QuotesApp
    /**
     * The shadow both switches notifications off and lists the notifications that were posted.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    /**
     * Captured when the test instance is built, so close() can restore it after localTime changes
     * the default.
     */
    private val zone = TimeZone.getDefault()

    /** The reminder times are read from the local clock: the time zone is set so that it is now hour:minute. */
    private fun localTime(hour: Int, minute: Int) {
        // A day in milliseconds, the modulus for the time-of-day arithmetic below.
        val day = TimeUnit.DAYS.toMillis(1)
        // Milliseconds from midnight to hour:minute, plus half a second, so the local clock sits
        // just past that minute.
        val target = TimeUnit.MINUTES.toMillis(hour * 60L + minute) + 500
        // now % day is the UTC time of day, and floorMod puts the difference into [0, day);
        // anything past half a day is folded back below zero. Example: at 23:00 UTC with a target
        // of 12:00, floorMod gives 13 h 0.5 s, which becomes -10 h 59 min 59.5 s.
        val offset = Math.floorMod(target - System.currentTimeMillis() % day, day).let { if (it > day / 2) it - day else it }
        // A SimpleTimeZone with only a raw offset has no daylight rules, so the offset holds all
        // day.
        TimeZone.setDefault(SimpleTimeZone(offset.toInt(), "reminder-test"))
    }

    /** The unfinished work of a tag as WorkManager keeps it (its queue runs the lookups in order). */
    private fun queued(tag: String): List<WorkSpec> {
        // Finished states (succeeded, failed, cancelled) are dropped, so replaced or cancelled
        // work is not counted.
        val ids = WorkManager.getInstance(app).getWorkInfosByTag(tag).get().filter { !it.state.isFinished }.map { it.id.toString() }
        // WorkSpec carries the worker class, initial delay and interval that the assertions read.
        // The lookups run on the IO dispatcher, off the test's main thread, where Room refuses
        // queries by default.
        return runBlocking(Dispatchers.IO) { ids.map { WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(it) } }
    }

    private fun openSheet(): ReminderDialogFragment {
        // setup takes the activity to resumed before its nav host is used.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(R.id.navigation_reminder)
        // The wait result is not asserted here; single() below fails if no sheet, or more than
        // one, is found.
        awaitMain { host.childFragmentManager.fragments.any { it is ReminderDialogFragment && it.isResumed } }
        return host.childFragmentManager.fragments.filterIsInstance<ReminderDialogFragment>().single()
    }

    // WorkManager, like LocalDb, keeps one instance per process: each test's application starts its own
    @After
    fun close() {
        closeQuoteDb()
        // Clearing the static instance makes the next test's getInstance build one for its own
        // application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        TimeZone.setDefault(zone)
    }

    @Test
    fun theSheetSavesItsSettingAndReschedulesOnClose() {
        AppPrefs.reminderSetting = ReminderSetting(count = 4)
        AppPrefs.setString("quote_remainder_category_titles", "Life,Courage")
        val sheet = openSheet().requireView()
        val count = sheet.findViewById<TextView>(R.id.count_step)
        assertEquals("4x", count.text.toString())
        assertEquals("Life,Courage", sheet.findViewById<TextView>(R.id.category).text.toString())
        sheet.findViewById<View>(R.id.btn_count_reduce).performClick()
        sheet.findViewById<View>(R.id.mute_switch).performClick()
        assertEquals("3x", count.text.toString())
        assertTrue(sheet.findViewById<Switch>(R.id.mute_switch).isChecked)
        // nothing is kept before the sheet closes
        assertEquals(ReminderSetting(count = 4), AppPrefs.reminderSetting)

        // Existing work is cancelled first, and .result.get() waits for it, so the count below
        // covers only the work queued on close.
        WorkManager.getInstance(app).cancelAllWork().result.get()
        // The toolbar's only ImageButton is its navigation button, which closes the sheet.
        sheet.findViewById<Toolbar>(R.id.toolbar).children.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(awaitMain { AppPrefs.reminderSetting == ReminderSetting(3, "8:00", "22:00", false) })
        assertEquals(1, queued("push_worker_restart_tomorrow").size)
    }

    @Test
    fun theCategoriesRowPicksTheReminderCategoriesAndTheLabelFollows() {
        AppPrefs.setString("quote_remainder_category_titles", "Life")
        val sheet = openSheet()
        sheet.requireView().findViewById<View>(R.id.categoryContainer).performClick()
        val host = sheet.parentFragment as NavHostFragment
        // Yields the view, then all its descendants depth first.
        fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())
        // Finds a chip by the title of the Category in its tag. This works only once the group
        // dialog opened from the reminder sheet (fromRemainder) is resumed; until then it returns
        // null.
        fun chip(title: String) = host.childFragmentManager.fragments.filterIsInstance<QuoteGroupDialogFragment>().singleOrNull()
            ?.takeIf { it.isResumed && it.fromRemainder }?.view?.let { views(it) }?.firstOrNull { (it.tag as? Category)?.title == title }
        assertTrue(awaitMain { chip("Courage") != null })
        chip("Courage")!!.performClick()
        // The new title is appended after the existing one, comma separated.
        assertTrue(awaitMain { sheet.requireView().findViewById<TextView>(R.id.category).text.toString() == "Life,Courage" })
    }

    @Test
    fun withNotificationsOffTheSheetWarnsAndOpensTheAppsSystemSettings() {
        notifications.setNotificationsEnabled(false)
        val fragment = openSheet()
        val sheet = fragment.requireView()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.unableNotification).visibility)
        // Fails if either control is still enabled.
        assertFalse(sheet.findViewById<View>(R.id.btn_count_plus).isEnabled || sheet.findViewById<View>(R.id.mute_switch).isEnabled)
        sheet.findViewById<View>(R.id.settingsCard).performClick()
        val settings = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        // The data is the package URI of the app itself.
        assertEquals("package:motivation.daily.quotes", settings.dataString)
    }

    @Test
    fun threeADayEnqueueThePeriodicReminderItsStopAndTheRestarts() {
        // The window from 8:00 to 22:00 is 840 minutes; divided into 3 reminders, that is 280
        // minutes, or 4 h 40 min, apart.
        AppPrefs.reminderSetting = ReminderSetting(count = 3, startAtTime = "8:00", endAtTime = "22:00")
        // at noon: reminders every 4 h 40 min, the next at 12:40, two more runs, stopped at 22:00
        localTime(12, 0)
        ReminderScheduler.applyReminderSetting(app)
        // single() also checks that exactly one periodic job is queued.
        val period = queued("push_worker_period").single()
        assertEquals(QuoteNotificationWorker::class.java.name, period.workerClassName)
        assertEquals(TimeUnit.MINUTES.toMillis(280), period.intervalDuration)
        // Runs are counted from 8:00: 8:00 plus 280 minutes is 12:40, 40 minutes after noon.
        assertEquals(TimeUnit.MINUTES.toMillis(40), period.initialDelay)
        // From 12:00 to 22:00 is 10 hours.
        assertEquals(TimeUnit.HOURS.toMillis(10), queued("push_worker_stop").single().initialDelay)
        assertEquals(TimeUnit.MINUTES.toMillis(15), queued("push_worker_restart_today").single().initialDelay)
        assertEquals(TimeUnit.HOURS.toMillis(10), queued("push_worker_restart_tomorrow").single().initialDelay)
        val manager = app.getSystemService(NotificationManager::class.java)
        // The two channels differ only in importance, high for the sound channel and low for the
        // mute one.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel(app.getString(R.string.push_alerts_channel_id)).importance)
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(app.getString(R.string.push_mute_alerts_channel_id)).importance)

        // past the end only tomorrow's restart is left
        localTime(22, 30)
        ReminderScheduler.applyReminderSetting(app)
        assertEquals(1, queued("push_worker_restart_tomorrow").size)
        assertTrue(listOf("push_worker_period", "push_worker_stop", "push_worker_restart_today").all { queued(it).isEmpty() })
    }

    @Test
    fun theReminderPostsAnUnreadQuoteOfTheChosenCategoryAndMarksItRead() {
        // Fills the local database with quotes the way the app's sync does.
        runBlocking { QuoteSyncViewModel(app, app.repository).syncQuotes() }
        AppPrefs.setString("quote_remainder_category_titles", "Courage")
        AppPrefs.reminderSetting = ReminderSetting(sound = false)
        val db = LocalDb.getDatabase(app)
        // The Courage category with the single tag "courage", the same category the reminder
        // titles select.
        val courage = runBlocking { db.getQuoteTagDao().getQuotesByCategories(listOf(Category("Courage", listOf("courage")))) }
        // A raw query for the read_time column, run on the IO dispatcher.
        fun readTime(id: String) = runBlocking(Dispatchers.IO) {
            db.openHelper.readableDatabase.query("SELECT read_time FROM quote_entities WHERE quote_id = ?", arrayOf(id)).use { it.moveToFirst(); it.getLong(0) }
        }
        // Notifications are cleared first so single() sees only the one this run posts; the
        // one-time request runs the same worker class as the periodic job.
        fun remind(): Notification {
            app.getSystemService(NotificationManager::class.java).cancelAll()
            val request = OneTimeWorkRequest.from(QuoteNotificationWorker::class.java)
            WorkManager.getInstance(app).enqueue(request)
            assertTrue(awaitMain { WorkManager.getInstance(app).getWorkInfoById(request.id).get().state == WorkInfo.State.SUCCEEDED })
            return notifications.allNotifications.single()
        }
        // Marks the first Courage quote as read; the test then expects courage[1].
        runBlocking { db.getQuoteDao().insert(courage[0].copy(readTime = 1000L)) }

        val reminder = remind()
        val quote = courage[1]
        assertEquals(quote.text, reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // sound = false sends the reminder through the mute channel.
        assertEquals(app.getString(R.string.push_mute_alerts_channel_id), reminder.channelId)
        // The read time is written after posting, so it is awaited.
        assertTrue(awaitMain { readTime(quote.id) > 0 })
        // savedIntent is the intent wrapped in the notification's PendingIntent.
        val tap = shadowOf(reminder.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("https://motivation.easylife.studio/quote/${quote.id}", tap.dataString)
        assertEquals("push_app_quote", tap.getStringExtra("from"))

        // all read: the read times are cleared and the last quote comes
        runBlocking { courage.forEach { db.getQuoteDao().insert(it.copy(readTime = 1000L)) } }
        assertEquals(courage.last().text, remind().extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(courage.dropLast(1).all { readTime(it.id) == 0L })
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            TestServer.server
        }
    }
}
