/*
 * Stores and reads SKU detail rows in the AugmentedSkuDetails table through Room. Every write goes
 * through one insertion adapter inside a transaction, either from an entity or from a billing
 * SkuDetails converted into one. A lookup by sku runs synchronously and returns the first matching
 * row. The subscription and in-app lists come back as LiveData whose callables rerun the shared
 * SELECT whenever the table changes, mapping the same nine columns back into entities.
 */
package billing.store;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public final class AugmentedSkuDetailsDao implements AugmentedSkuDao {

    public final RoomDatabase database;
    /**
     * Built once per DAO and reused for every insert; it binds an entity's nine fields onto the
     * prepared INSERT that createQuery returns.
     */
    public final EntityInsertionAdapter<AugmentedSkuDetailsEntity> insertionAdapter;

    /**
     * Column list shared by all reads. It ends in "WHERE " so each caller must append a condition.
     * The aliases are the names the readers pass to getColumnIndexOrThrow, so renaming one side
     * breaks the lookup.
     */
    private static final String SELECT = "SELECT `AugmentedSkuDetails`.`canPurchase` AS `canPurchase`, `AugmentedSkuDetails`.`sku` AS `sku`, `AugmentedSkuDetails`.`type` AS `type`, `AugmentedSkuDetails`.`price` AS `price`, `AugmentedSkuDetails`.`title` AS `title`, `AugmentedSkuDetails`.`freeTrialPeriod` AS `freeTrialPeriod`, `AugmentedSkuDetails`.`subscriptionPeriod` AS `subscriptionPeriod`, `AugmentedSkuDetails`.`description` AS `description`, `AugmentedSkuDetails`.`originalJson` AS `originalJson` FROM AugmentedSkuDetails WHERE ";

    public AugmentedSkuDetailsDao(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<AugmentedSkuDetailsEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, AugmentedSkuDetailsEntity augmentedSkuDetails) {
                // Parameter positions 1 to 9 follow the column order in createQuery. The boolean
                // is stored as 1 or 0 and read back as true for any nonzero value.
                statement.bindLong(1, augmentedSkuDetails.canPurchase ? 1 : 0);
                String sku = augmentedSkuDetails.sku;
                // A null field is bound as SQL NULL instead of being passed to bindString, and
                // getString returns it as null again on read.
                if (sku == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, sku);
                }
                String type = augmentedSkuDetails.type;
                if (type == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, type);
                }
                String price = augmentedSkuDetails.price;
                if (price == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, price);
                }
                String title = augmentedSkuDetails.title;
                if (title == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, title);
                }
                String freeTrialPeriod = augmentedSkuDetails.freeTrialPeriod;
                if (freeTrialPeriod == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, freeTrialPeriod);
                }
                String subscriptionPeriod = augmentedSkuDetails.subscriptionPeriod;
                if (subscriptionPeriod == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, subscriptionPeriod);
                }
                String description = augmentedSkuDetails.description;
                if (description == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, description);
                }
                String originalJson = augmentedSkuDetails.originalJson;
                if (originalJson == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, originalJson);
                }
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, a row that conflicts with an existing one on a unique or
                // primary key replaces it instead of failing the insert.
                return "INSERT OR REPLACE INTO `AugmentedSkuDetails` (`canPurchase`,`sku`,`type`,`price`,`title`,`freeTrialPeriod`,`subscriptionPeriod`,`description`,`originalJson`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
    }

    @Override
    public AugmentedSkuDetailsEntity findBySku(String sku) {
        // Takes one bound parameter, the sku. The query object comes from Room's shared pool and
        // must be released, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(SELECT + "sku = ?", 1);
        query.bindString(1, sku);
        database.assertNotSuspendingTransaction();
        AugmentedSkuDetailsEntity result = null;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int canPurchaseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase");
            int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int freeTrialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "freeTrialPeriod");
            int subscriptionPeriodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptionPeriod");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int originalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");
            // Only the first row is read; when nothing matches, the method returns null rather
            // than throwing.
            if (cursor.moveToFirst()) {
                boolean canPurchase = cursor.getInt(canPurchaseIndex) != 0;
                String skuValue = cursor.getString(skuIndex);
                String type = cursor.getString(typeIndex);
                String price = cursor.getString(priceIndex);
                String title = cursor.getString(titleIndex);
                String freeTrialPeriod = cursor.getString(freeTrialIndex);
                String subscriptionPeriod = cursor.getString(subscriptionPeriodIndex);
                String description = cursor.getString(descriptionIndex);
                String originalJson = cursor.getString(originalJsonIndex);
                result = new AugmentedSkuDetailsEntity(canPurchase, skuValue, type, price, title, freeTrialPeriod, subscriptionPeriod, description, originalJson);
            }
        } finally {
            // Both are closed in finally, so a getColumnIndexOrThrow failure still gives back the
            // cursor and the pooled query.
            cursor.close();
            query.release();
        }
        return result;
    }

    @Override
    public void insert(AugmentedSkuDetailsEntity augmentedSkuDetails) {
        database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. If the adapter throws, setTransactionSuccessful
        // is skipped and endTransaction rolls the write back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(augmentedSkuDetails);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<AugmentedSkuDetailsEntity>> getSubscriptionSkuDetails() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(SELECT + "type = 'subs'", 0);
        // The query is acquired once and held by the callable for the LiveData's lifetime. Room
        // reruns the callable whenever the AugmentedSkuDetails table is invalidated, and false
        // means the run is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuListCall(this, query));
    }

    @Override
    public LiveData<List<AugmentedSkuDetailsEntity>> getInappSkuDetails() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(SELECT + "type = 'inapp'", 0);
        // Uses the same mechanism as the subscription list, with the filter 'inapp' and a separate
        // callable class holding the query.
        return database.getInvalidationTracker().createLiveData(new String[]{"AugmentedSkuDetails"}, false, new AugmentedSkuListQuery(this, query));
    }

    @Override
    public void insert(SkuDetails details) {
        // Converts billing details into an entity, with canPurchase always true on this path. It
        // then reuses the entity insert, so the write gets the same transaction and replace
        // behaviour.
        insert(new AugmentedSkuDetailsEntity(true, details.getSku(), details.getType(), details.getPrice(), details.getTitle(),
                details.getFreeTrialPeriod(), details.getSubscriptionPeriod(), details.getDescription(), details.getOriginalJson()));
    }
}
