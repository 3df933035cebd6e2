/*
 * Keeps popular-quote rows, an id with a weight w, in quote_popular and can empty that table. Each
 * public method hands a Callable with the caller's continuation to CoroutinesRoom.execute, which
 * runs it as a suspending call inside a transaction. The insertion adapter and clear statement are
 * built once here and reused; InsertPopularQuotesTask reaches the adapter through its public
 * field.
 */
package app.data.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PopularQuoteDao implements PopularQuoteQueries {
   public final RoomDatabase __db;

   public final EntityInsertionAdapter<PopularEntity> __insertAdapterOfPopularEntity;

   public final SharedSQLiteStatement __preparedStmtOfClear;

   public PopularQuoteDao(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertAdapterOfPopularEntity = new EntityInsertionAdapter<PopularEntity>(__db) {
         @Override
         public String createQuery() {
            // The column list fixes the bind indexes below: 1 is id and 2 is w.
            return "INSERT OR REPLACE INTO `quote_popular` (`id`,`w`) VALUES (?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, PopularEntity value) {
            final String _tmpQuoteId = value.getQuoteId();
            // A null quote id is bound as SQL NULL instead of being passed to bindString.
            if (_tmpQuoteId == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, _tmpQuoteId);
            }
            // The weight goes to column w as a long.
            stmt.bindLong(2, value.getWeight());
         }
      };
      // The deletion adapter is built but not kept.
      new EntityDeletionOrUpdateAdapter<PopularEntity>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `quote_popular` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, PopularEntity value) {
            final String _tmpQuoteId = value.getQuoteId();
            if (_tmpQuoteId == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, _tmpQuoteId);
            }
         }
      };
      // One statement is shared across clear calls; acquire lends it out and release hands it
      // back, so each acquire needs a matching release.
      this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            final String _query = "DELETE FROM quote_popular";
            return _query;
         }
      };
   }


   @Override
   public Object clear(final Continuation<? super Unit> $completion) {
      // The true flag asks CoroutinesRoom to run the callable inside a transaction.
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
            __db.beginTransaction();
            try {
               _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
               // Released after endTransaction so the statement goes back even when the delete
               // throws.
               __preparedStmtOfClear.release(_stmt);
            }
         }
      }, $completion);
   }

   @Override
   public Object insertAll(final PopularEntity[] quotes, final Continuation<? super Unit> $completion) {
      // Follows the same path as clear, with the insert work done by InsertPopularQuotesTask.
      return CoroutinesRoom.execute(__db, true, new InsertPopularQuotesTask(this, quotes), $completion);
   }
}
