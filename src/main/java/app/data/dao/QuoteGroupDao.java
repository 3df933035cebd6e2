/*
 * Stores quote groups, each an id, a title and a list of categories, in quote_group_entities, and
 * can empty that table. On write, sectionsConverter flattens the categories list to one string,
 * and QuoteGroupQueryTask reads it back with the same instance. The insertion adapter and clear
 * statement are created once here. insertAll passes the batch to InsertQuoteGroupsTask, and clear
 * runs an inline callable; both go through CoroutinesRoom.execute inside a transaction.
 */
package app.data.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import motivation.daily.quotes.data.db.QuoteGroupEntities;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class QuoteGroupDao implements QuoteGroupQueries {
   /**
    * Public so QuoteGroupQueryTask can decode sections with the converter used to encode them.
    */
   public final CategoryConverter sectionsConverter = new CategoryConverter();

   public final RoomDatabase __db;

   /**
    * Read by InsertQuoteGroupsTask through this field.
    */
   public final EntityInsertionAdapter<QuoteGroupEntities> __insertionAdapterOfQuoteGroupEntities;

   /**
    * Shared delete-all statement, lent out by acquire and returned by release in clear.
    */
   public final SharedSQLiteStatement __preparedStmtOfClear;

   public QuoteGroupDao(final RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfQuoteGroupEntities = new EntityInsertionAdapter<QuoteGroupEntities>(__db) {
         @Override
         public String createQuery() {
            // Columns id, title and sections fix bind indexes 1, 2 and 3 below.
            return "INSERT OR REPLACE INTO `quote_group_entities` (`id`,`title`,`sections`) VALUES (?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteGroupEntities value) {
            // A null id or title is bound as SQL NULL.
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
            if (value.getTitle() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getTitle());
            }
            final String _tmp;
            // The category list becomes the string stored in sections; the result of
            // fromCategories is bound at index 3.
            _tmp = QuoteGroupDao.this.sectionsConverter.fromCategories(value.getGroup());
            stmt.bindString(3, _tmp);
         }
      };
      // The deletion and update adapters are built but not kept.
      new EntityDeletionOrUpdateAdapter<QuoteGroupEntities>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `quote_group_entities` WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteGroupEntities value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
         }
      };
      new EntityDeletionOrUpdateAdapter<QuoteGroupEntities>(__db) {
         @Override
         public String createQuery() {
            return "UPDATE OR ABORT `quote_group_entities` SET `id` = ?,`title` = ?,`sections` = ? WHERE `id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteGroupEntities value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
            if (value.getTitle() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getTitle());
            }
            final String _tmp;
            _tmp = QuoteGroupDao.this.sectionsConverter.fromCategories(value.getGroup());
            stmt.bindString(3, _tmp);
            if (value.getId() == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, value.getId());
            }
         }
      };
      this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Removes every group row, with no condition.
            final String _query = "DELETE FROM quote_group_entities";
            return _query;
         }
      };
   }


   @Override
   public Object clear(final Continuation<? super Unit> $completion) {
      // true asks CoroutinesRoom for a transaction around the callable, which also begins and ends
      // its own.
      return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
            __db.beginTransaction();
            try {
               // The delete runs inside the transaction, so a throw leaves the table as it was.
               _stmt.executeUpdateDelete();
               __db.setTransactionSuccessful();
               return Unit.INSTANCE;
            } finally {
               __db.endTransaction();
               // Release comes after endTransaction in finally, so the statement goes back even
               // when the delete fails.
               __preparedStmtOfClear.release(_stmt);
            }
         }
      }, $completion);
   }

   @Override
   public Object insertAll(final QuoteGroupEntities[] groups, final Continuation<? super Unit> $completion) {
      // The batch is written by InsertQuoteGroupsTask under a transaction.
      return CoroutinesRoom.execute(__db, true, new InsertQuoteGroupsTask(this, groups), $completion);
   }
}
