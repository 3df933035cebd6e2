package motivation.daily.quotes

import motivation.daily.quotes.data.db.LocalDb

/**
 * LocalDb keeps one instance per process; each Robolectric test has a fresh application, so the
 * instance is closed and dropped after each test.
 */
fun closeQuoteDb() {
    val field = LocalDb::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as LocalDb?)?.close()
    field.set(null, null)
}
