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
import motivation.daily.quotes.data.local.QuoteDao
import app.data.dao.QuoteFtsEntity
import motivation.daily.quotes.data.local.QuoteGroupDao
import app.data.dao.QuoteTagDao
import motivation.daily.quotes.data.local.QuoteThemeDao
import motivation.daily.quotes.data.local.SearchDao
import app.data.dao.StringListConverter
import motivation.daily.quotes.data.local.TagDao

@TypeConverters(StringListConverter::class, DateConverter::class, CategoryConverter::class)
@Database(
    entities = [PopularEntity::class, QuoteEntities::class, QuoteTagEntities::class,
        QuoteFtsEntity::class, QuoteGroupEntities::class, QuoteThemeEntities::class],
    version = 8, exportSchema = false
)
abstract class LocalDb : RoomDatabase() {

    abstract fun getQuoteDao(): QuoteDao
    abstract fun getQuoteTagDao(): TagDao
    abstract fun getQuoteGroupDao(): QuoteGroupDao
    abstract fun getQuoteThemeDao(): QuoteThemeDao
    abstract fun getCategoryDao(): QuoteTagDao
    abstract fun getSearchDao(): SearchDao

    companion object {
        @Volatile
        private var instance: LocalDb? = null

        /**
         * Double-checked locking builds at most one instance. The application context is used, so
         * no Activity is held.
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
