/*
 * Maps all rows of the held query into AugmentedSkuDetailsEntity objects for a LiveData, using the
 * same column mapping as AugmentedSkuListCall; the DAO uses this class for the in-app list. Each
 * run opens and closes its own cursor. The query object stays alive between runs and goes back to
 * Room's pool in finalize.
 */
package billing.store;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AugmentedSkuListQuery implements Callable<List<AugmentedSkuDetailsEntity>> {

    public final AugmentedSkuDetailsDao dao;
    public final RoomSQLiteQuery query;

    public AugmentedSkuListQuery(AugmentedSkuDetailsDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Release is tied to the collection of this callable rather than to call, because the same
     * query is executed again on every invalidation.
     */
    @Override
    public void finalize() {
        query.release();
    }

    @Override
    public List<AugmentedSkuDetailsEntity> call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            // Indexes are looked up by alias and throw if a column is missing; the finally block
            // still closes the cursor in that case.
            int canPurchaseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "canPurchase");
            int skuIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int priceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "price");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int freeTrialIndex = CursorUtil.getColumnIndexOrThrow(cursor, "freeTrialPeriod");
            int subscriptionPeriodIndex = CursorUtil.getColumnIndexOrThrow(cursor, "subscriptionPeriod");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int originalJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalJson");

            // Presized to the row count; zero rows give an empty list.
            List<AugmentedSkuDetailsEntity> list = new ArrayList<>(cursor.getCount());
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
