/*
 * Declares the Room database over six entity tables, with converters for string lists, dates and
 * categories, and hands out one shared instance per process. The first getDatabase call builds it,
 * seeding it from the packaged asset database when no database file exists yet. The DAO getters
 * are then called on that instance.
 */
package motivation.daily.quotes.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.data.dao.CategoryConverter
import app.data.dao.DateConverter
import app.data.dao.PopularEntity
import app.data.dao.QuoteGroupQueries
import app.data.dao.QuoteFtsEntity
import app.data.dao.QuoteQueries
import app.data.dao.QuoteTagDao
import app.data.dao.QuoteReadQueries
import app.data.dao.ThemeDao
import app.data.dao.StringListConverter
import app.data.dao.PopularQuoteQueries

@TypeConverters(StringListConverter::class, DateConverter::class, CategoryConverter::class)
@Database(
    entities = [PopularEntity::class, QuoteEntities::class, QuoteTagEntities::class,
        QuoteFtsEntity::class, QuoteGroupEntities::class, QuoteThemeEntities::class],
    version = 8, exportSchema = false
)
abstract class LocalDb : RoomDatabase() {

    abstract fun getQuoteGroupDao(): QuoteGroupQueries
    abstract fun getPopularDao(): PopularQuoteQueries
    abstract fun getQuoteDao(): QuoteQueries
    abstract fun getSearchDao(): QuoteReadQueries
    abstract fun getQuoteTagDao(): QuoteTagDao
    abstract fun getQuoteThemeDao(): ThemeDao

    companion object {
        @Volatile
        private var instance: LocalDb? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database is built, and
         * the second check inside synchronized stops two threads from each building one. The
         * application context is used so that the singleton holds no Activity.
         */
        fun getDatabase(context: Context): LocalDb =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    LocalDb::class.java,
                    "quote_db"
                )
                    .createFromAsset("data/quote_db")
                    .addMigrations(object : Migration(7, 8) {
                        override fun migrate(database: SupportSQLiteDatabase) {
                            database.execSQL("ALTER TABLE quote_theme_entities ADD COLUMN btn_color TEXT")
                        }
                    })
                    .fallbackToDestructiveMigrationFrom(1, 2, 3, 4, 5, 6)
                    .build().also { instance = it }
            }
    }
}
