/*
 * Loads every row the held query returns and maps each into an AugmentedSkuDetailsEntity, acting
 * as the callable behind a LiveData of SKU details. The DAO supplies the query, and the query is
 * reused on each run. For that reason call only closes its cursor, and the pooled query is
 * released in finalize once this object is collected.
 */
package billing.store;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AugmentedSkuListCall implements Callable<List<AugmentedSkuDetailsEntity>> {

    public final AugmentedSkuDetailsDao dao;
    public final RoomSQLiteQuery query;

    public AugmentedSkuListCall(AugmentedSkuDetailsDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * The query outlives single calls because the LiveData reruns call on each table change.
     * Releasing it here returns it to Room's pool only after the callable itself is gone.
     */
    @Override
    public void finalize() {
        query.release();
    }

    @Override
    public List<AugmentedSkuDetailsEntity> call() {
        Cursor cursor = DBUtil.query(dao.database, this.query, false, null);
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

            // The row count presizes the list; an empty result yields an empty list, not null.
            List<AugmentedSkuDetailsEntity> list = new ArrayList<>(cursor.getCount());
            // moveToNext starts before the first row, so every row is visited exactly once,
            // including the first.
            while (cursor.moveToNext()) {
                boolean canPurchase = cursor.getInt(canPurchaseIndex) != 0;
                String sku = cursor.getString(skuIndex);
                String type = cursor.getString(typeIndex);
                String price = cursor.getString(priceIndex);
                String title = cursor.getString(titleIndex);
                String freeTrialPeriod = cursor.getString(freeTrialIndex);
                String subscriptionPeriod = cursor.getString(subscriptionPeriodIndex);
                String description = cursor.getString(descriptionIndex);
                String originalJson = cursor.getString(originalJsonIndex);

                list.add(new AugmentedSkuDetailsEntity(canPurchase, sku, type, price, title, freeTrialPeriod, subscriptionPeriod, description, originalJson));
            }

            return list;
        } finally {
            cursor.close();
        }
    }
}
