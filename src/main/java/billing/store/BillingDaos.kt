/*
 * Room DAO contracts for the billing tables. SKU details are read by their type column or by SKU,
 * the premium flag lives in a single row, and each purchase is stored whole through the type
 * converter on PurchaseRecord.
 */
package billing.store

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/** Implemented by [AugmentedSkuDetailsDao]. */
@Dao
interface AugmentedSkuDao {
    /**
     * The LiveData runs again whenever AugmentedSkuDetails changes, so observers see every cached
     * or replaced SKU.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'subs'")
    fun getSubscriptionSkuDetails(): LiveData<List<AugmentedSkuDetailsEntity>>

    @Query("SELECT * FROM AugmentedSkuDetails WHERE type = 'inapp'")
    fun getInappSkuDetails(): LiveData<List<AugmentedSkuDetailsEntity>>

    /**
     * sku is the primary key, so this finds at most one row; it returns null when the SKU was
     * never cached.
     */
    @Query("SELECT * FROM AugmentedSkuDetails WHERE sku = :sku")
    fun findBySku(sku: String): AugmentedSkuDetailsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(augmentedSkuDetails: AugmentedSkuDetailsEntity)

    /** Caches (or replaces) the details of the SKU as purchasable. */
    fun insert(details: SkuDetails)
}

/** Implemented by [PremiumStatusStore]. */
@Dao
interface PremiumStatusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(premiumStatus: PremiumStatus)

    @Query("SELECT * FROM premium_status LIMIT 1")
    fun getPremiumStatus(): LiveData<PremiumStatus>
}

/** Implemented by [PurchaseTableStore]. */
@Dao
interface PurchaseTableDao {
    /**
     * AUTOINCREMENT ids only grow, so the newest purchase comes first.
     */
    @Query("SELECT * FROM purchase_table ORDER BY id DESC")
    fun getAll(): List<PurchaseRecord>

    @Transaction
    fun insert(vararg purchases: Purchase)

    @Delete
    fun delete(record: PurchaseRecord)

    /**
     * The purchase is bound through the converter, so only a row with the same JSON and signature
     * is removed.
     */
    @Query("DELETE FROM purchase_table WHERE data = :purchase")
    fun delete(purchase: Purchase)
}
