/*
 * Room database that stores billing data (SKU details, purchase records and premium status) behind
 * three DAOs. Callers get one shared instance from getInstance, which builds it on first use.
 * Purchase data columns pass through PurchaseDataConverter.
 */
package motivation.daily.quotes.iap.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import billing.store.AugmentedSkuDao
import billing.store.AugmentedSkuDetailsEntity
import billing.store.PremiumStatus
import billing.store.PremiumStatusDao
import billing.store.PurchaseDataConverter
import billing.store.PurchaseRecord
import billing.store.PurchaseTableDao

/**
 * At schema version 2 with no exported schema, a version change that has no migration wipes and
 * recreates these tables.
 */
@Database(entities = [AugmentedSkuDetailsEntity::class, PurchaseRecord::class, PremiumStatus::class], exportSchema = false, version = 2)
@TypeConverters(PurchaseDataConverter::class)
abstract class LocalBillingDb : RoomDatabase() {

    abstract fun purchaseDao(): PurchaseTableDao

    abstract fun premiumStatusDao(): PremiumStatusDao

    abstract fun augmentedSkuDetailsDao(): AugmentedSkuDao

    companion object {
        /**
         * Volatile, so a thread that skips the lock still sees an instance that another thread has
         * fully published.
         */
        @Volatile
        private var INSTANCE: LocalBillingDb? = null

        fun getInstance(context: Context): LocalBillingDb =
            INSTANCE ?: synchronized(this) {
                // The second check inside the lock makes a thread that waited here reuse the
                // instance the first thread built, instead of opening a second database.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * Uses the application context, so the singleton holds no activity.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext,
                LocalBillingDb::class.java, "purchase_db")
                .fallbackToDestructiveMigration()
                .build()
    }
}
