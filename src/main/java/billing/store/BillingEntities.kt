/*
 * Room entities and a type converter for the billing database: cached SKU details that sort by
 * period, a single premium flag row, and purchase rows whose Purchase is stored in one text
 * column.
 */
package billing.store

import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverter
import com.android.billingclient.api.Purchase
import org.threeten.bp.Period

/** Cached product details of one SKU; ordered by subscription length, then SKU. */
@Entity(tableName = "AugmentedSkuDetails")
class AugmentedSkuDetailsEntity(
    @JvmField val canPurchase: Boolean,
    @PrimaryKey @JvmField val sku: String,
    @JvmField val type: String?,
    @JvmField val price: String?,
    @JvmField val title: String?,
    @JvmField val freeTrialPeriod: String?,
    @JvmField val subscriptionPeriod: String?,
    @JvmField val description: String?,
    @JvmField val originalJson: String?,
) : Comparable<AugmentedSkuDetailsEntity> {

    /**
     * Rough length in days, counting a month as 30. "P1M" gives 30, "P1Y" gives 12 months or 360,
     * and "P1W" gives 7. A null or unparsable period throws inside runCatching and gives 0, so
     * such SKUs sort first.
     */
    private val periodDays: Int
        get() = runCatching { Period.parse(subscriptionPeriod).let { it.toTotalMonths().toInt() * 30 + it.days } }
            .getOrDefault(0)

    /**
     * Equal periods fall back to the SKU string, so the order is the same on every run.
     */
    override fun compareTo(other: AugmentedSkuDetailsEntity) =
        compareValuesBy(this, other, { it.periodDays }, { it.sku })
}

/** The one row of premium_status (id 1, replaced on every write). */
@Entity(tableName = "premium_status")
class PremiumStatus(@JvmField val entitled: Boolean) {
    /**
     * Every row has id 1, so the REPLACE insert overwrites the row instead of adding another.
     */
    @PrimaryKey
    @JvmField
    var id: Int = 1
}

@Entity(tableName = "purchase_table")
class PurchaseRecord(@JvmField var data: Purchase) {
    /**
     * 0 marks the id as unset, so Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var id: Int = 0

    val sku: String
        get() = data.sku
}

/** Stores a purchase as its JSON and signature joined by '|'. */
class PurchaseDataConverter {
    @TypeConverter
    fun fromPurchase(purchase: Purchase): String = purchase.originalJson + "|" + purchase.signature

    @TypeConverter
    fun toPurchase(data: String): Purchase = data.split('|').let { Purchase(it[0], it[1]) }
}
