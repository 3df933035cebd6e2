/*
 * Writes premium status rows to premium_status and exposes the first row as LiveData. Inserts go
 * through one adapter inside a transaction. The read builds a PremiumStatusCall that Room reruns
 * whenever premium_status changes.
 */
package billing.store;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class PremiumStatusStore implements PremiumStatusDao {

    public final RoomDatabase database;
    public final EntityInsertionAdapter<PremiumStatus> insertionAdapter;

    public PremiumStatusStore(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<PremiumStatus>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PremiumStatus premiumStatus) {
                // entitled is stored as 1 or 0 and id is bound as given, so every insert carries
                // an explicit key.
                statement.bindLong(1, premiumStatus.entitled ? 1 : 0);
                statement.bindLong(2, premiumStatus.id);
            }

            @Override
            public String createQuery() {
                // With OR REPLACE, if id is the table's key, inserting twice with the same id
                // leaves only the later entitled value.
                return "INSERT OR REPLACE INTO `premium_status` (`entitled`,`id`) VALUES (?,?)";
            }
        };
        new EntityDeletionOrUpdateAdapter<PremiumStatus>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PremiumStatus premiumStatus) {
                statement.bindLong(1, premiumStatus.id);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `premium_status` WHERE `id` = ?";
            }
        };
        new EntityDeletionOrUpdateAdapter<PremiumStatus>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PremiumStatus premiumStatus) {
                statement.bindLong(1, premiumStatus.entitled ? 1 : 0);
                statement.bindLong(2, premiumStatus.id);
                statement.bindLong(3, premiumStatus.id);
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `premium_status` SET `entitled` = ?,`id` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public void insert(PremiumStatus premiumStatus) {
        database.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        database.beginTransaction();
        try {
            insertionAdapter.insert(premiumStatus);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<PremiumStatus> getPremiumStatus() {
        // LIMIT 1 returns at most one row even when several exist. With none, PremiumStatusCall
        // returns null, so the LiveData delivers null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT `premium_status`.`entitled` AS `entitled`, `premium_status`.`id` AS `id` FROM premium_status LIMIT 1", 0);
        // false means the callable runs outside a transaction; the query stays acquired until the
        // PremiumStatusCall is finalized.
        return database.getInvalidationTracker().createLiveData(new String[]{"premium_status"}, false, new PremiumStatusCall(this, query));
    }
}
