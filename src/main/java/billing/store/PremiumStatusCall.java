/*
 * Reads the first row of the held query into a PremiumStatus for the LiveData built by
 * PremiumStatusStore, or returns null when no row comes back.
 */
package billing.store;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.concurrent.Callable;

public class PremiumStatusCall implements Callable<PremiumStatus> {

    public final PremiumStatusStore dao;
    public final RoomSQLiteQuery query;

    public PremiumStatusCall(PremiumStatusStore dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public void finalize() {
        // The query stays open across reruns of call and returns to Room's pool only when this
        // callable is finalized.
        query.release();
    }

    @Override
    public PremiumStatus call() {
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        try {
            int entitledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "entitled");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");

            PremiumStatus toReturn = null;
            if (cursor.moveToFirst()) {
                boolean entitled = cursor.getInt(entitledIndex) != 0;
                toReturn = new PremiumStatus(entitled);
                // The constructor takes only the flag, so the key is copied onto the object
                // afterwards.
                toReturn.id = cursor.getInt(idIndex);
            }

            return toReturn;
        } finally {
            cursor.close();
        }
    }
}
