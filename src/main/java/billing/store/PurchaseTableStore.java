/*
 * Keeps billing purchases in purchase_table as rows of an integer id and a text form produced by
 * PurchaseDataConverter. Inserts and both deletes each run in their own transaction. A Purchase is
 * deleted by an exact match of its converted text, a PurchaseRecord by its id. getAll reads every
 * row synchronously, splits the stored text and rebuilds a Purchase for each record, highest id
 * first.
 */
package billing.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public final class PurchaseTableStore implements PurchaseTableDao {

    public final PurchaseDataConverter converter = new PurchaseDataConverter();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<PurchaseRecord> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<PurchaseRecord> deletionAdapter;
    /**
     * A shared statement reused across calls, so acquire and release must pair; delete(Purchase)
     * does this in its finally block.
     */
    public final SharedSQLiteStatement deleteByDataStatement;

    public PurchaseTableStore(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<PurchaseRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PurchaseRecord record) {
                statement.bindLong(1, record.id);
                // The purchase is turned into text by the converter before binding, and a null
                // result is stored as SQL NULL.
                String data = PurchaseTableStore.this.converter.fromPurchase(record.data);
                if (data == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, data);
                }
            }

            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so when id is an integer primary key a new
                // record still at 0 gets a key assigned by the database. A nonzero id is inserted
                // as given, and OR ABORT makes the insert fail if that id already exists.
                return "INSERT OR ABORT INTO `purchase_table` (`id`,`data`) VALUES (nullif(?, 0),?)";
            }
        };
        deletionAdapter = new EntityDeletionOrUpdateAdapter<PurchaseRecord>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PurchaseRecord record) {
                statement.bindLong(1, record.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `purchase_table` WHERE `id` = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchase_table";
            }
        };
        deleteByDataStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchase_table WHERE data = ?";
            }
        };
    }

    @Override
    public void delete(Purchase purchase) {
        database.assertNotSuspendingTransaction();
        // The text comes from the same converter used on insert, so only rows whose stored data
        // equals it exactly are removed; no match deletes nothing.
        SupportSQLiteStatement statement = deleteByDataStatement.acquire();
        String data = converter.fromPurchase(purchase);
        if (data == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, data);
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after the transaction ends, even on failure, so the shared statement can be
            // acquired again.
            deleteByDataStatement.release(statement);
        }
    }

    @Override
    public List<PurchaseRecord> getAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `purchase_table`.`id` AS `id`, `purchase_table`.`data` AS `data` FROM purchase_table ORDER BY id DESC",
                0);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int dataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            ArrayList<PurchaseRecord> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String data = cursor.getString(dataIndex);
                // The stored value holds the purchase JSON and its signature, separated by '|'
                List<String> parts = StringsKt.split(data, new char[]{'|'}, false, 0);
                Purchase purchase;
                try {
                    // The stored text needs at least one '|', since parts.get(1) is read. If the
                    // JSON part is malformed, the Purchase constructor throws JSONException, which
                    // is rethrown unchecked and ends the whole read.
                    purchase = new Purchase(parts.get(0), parts.get(1));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                PurchaseRecord record = new PurchaseRecord(purchase);
                // The record gets the row's id so it can later be passed to
                // delete(PurchaseRecord).
                record.id = cursor.getInt(idIndex);
                list.add(record);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insert(Purchase... purchases) {
        database.assertNotSuspendingTransaction();
        // All purchases are inserted in one transaction: if any insert aborts, none of the batch
        // is committed. An empty array commits nothing.
        database.beginTransaction();
        try {
            for (Purchase purchase : purchases) {
                insertionAdapter.insert(new PurchaseRecord(purchase));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(PurchaseRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deletes by id only; a record whose id matches no row leaves the table unchanged.
            deletionAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
