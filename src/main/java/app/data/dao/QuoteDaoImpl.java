/*
 * Writes quote rows to quote_entities and resets their read times. The insert and update adapters
 * turn entities into statement arguments, using the tags and date converters for the two fields
 * SQLite cannot store directly. The query tasks read rows back through those same converters, so
 * writes and reads share one format. Public methods only build a task and pass it to
 * CoroutinesRoom.execute with the caller's continuation.
 */
package app.data.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import motivation.daily.quotes.data.db.QuoteEntities;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Only the insertion and update adapters and the read-time reset statement are kept. The
 * converters are public because the query tasks read through them.
 */
public final class QuoteDaoImpl implements QuoteQueries {
   /**
    * Turns the tags list into one string column and back; QuoteEntitiesQueryTask reads through
    * this same instance.
    */
   public final StringListConverter tagsConverter = new StringListConverter();

   /**
    * Turns created_date into a string and back, paired with the reads in QuoteEntitiesQueryTask.
    */
   public final DateConverter dateConverter = new DateConverter();

   public final RoomDatabase __db;

   /**
    * Used by InsertQuoteEntitiesTask through this public field.
    */
   public final EntityInsertionAdapter<QuoteEntities> __insertionAdapterOfQuoteEntities;

   /**
    * Rewrites a whole row matched by quote_id.
    */
   public final EntityDeletionOrUpdateAdapter<QuoteEntities> __updateAdapterOfQuoteEntities;

   /**
    * Shared reset statement that ClearReadTimeTask acquires and releases.
    */
   public final SharedSQLiteStatement __preparedStmtOfClearReadTime;

   public QuoteDaoImpl(final RoomDatabase __db) {
      this.__db = __db;
      // The deletion adapter is built but not kept.
      this.__insertionAdapterOfQuoteEntities = new EntityInsertionAdapter<QuoteEntities>(__db) {
         @Override
         public String createQuery() {
            // The seven columns listed here set the bind indexes 1 to 7 used below, so the order
            // of this list and the order of the binds must stay in step.
            return "INSERT OR REPLACE INTO `quote_entities` (`quote_id`,`text`,`author`,`tags`,`created_date`,`read_time`,`__deleted`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteEntities value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
            if (value.getText() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getText());
            }
            if (value.getAuthor() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getAuthor());
            }
            final String _tmp;
            // The tags list becomes a single string; when the converter yields null, the column
            // gets SQL NULL.
            _tmp = QuoteDaoImpl.this.tagsConverter.fromStringList(value.getTags());
            if (_tmp == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, _tmp);
            }
            final String _tmp_1;
            // The date is stored as the string fromDate returns, which toDate must parse back on
            // read.
            _tmp_1 = QuoteDaoImpl.this.dateConverter.fromDate(value.getDate());
            stmt.bindString(5, _tmp_1);
            stmt.bindLong(6, value.getReadTime());
            final int _tmp_2;
            // The deleted flag is stored as an integer, true as 1 and false as 0, which the
            // readers turn back with != 0.
            _tmp_2 = value.isDeleted() ? 1 : 0;
            stmt.bindLong(7, _tmp_2);
         }
      };
      new EntityDeletionOrUpdateAdapter<QuoteEntities>(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM `quote_entities` WHERE `quote_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteEntities value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
         }
      };
      this.__updateAdapterOfQuoteEntities = new EntityDeletionOrUpdateAdapter<QuoteEntities>(__db) {
         @Override
         public String createQuery() {
            // OR ABORT stops this statement on a constraint conflict and undoes its change; a
            // quote_id with no matching row updates nothing.
            return "UPDATE OR ABORT `quote_entities` SET `quote_id` = ?,`text` = ?,`author` = ?,`tags` = ?,`created_date` = ?,`read_time` = ?,`__deleted` = ? WHERE `quote_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, QuoteEntities value) {
            if (value.getId() == null) {
               stmt.bindNull(1);
            } else {
               stmt.bindString(1, value.getId());
            }
            if (value.getText() == null) {
               stmt.bindNull(2);
            } else {
               stmt.bindString(2, value.getText());
            }
            if (value.getAuthor() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getAuthor());
            }
            final String _tmp;
            _tmp = QuoteDaoImpl.this.tagsConverter.fromStringList(value.getTags());
            if (_tmp == null) {
               stmt.bindNull(4);
            } else {
               stmt.bindString(4, _tmp);
            }
            final String _tmp_1;
            _tmp_1 = QuoteDaoImpl.this.dateConverter.fromDate(value.getDate());
            stmt.bindString(5, _tmp_1);
            stmt.bindLong(6, value.getReadTime());
            final int _tmp_2;
            _tmp_2 = value.isDeleted() ? 1 : 0;
            stmt.bindLong(7, _tmp_2);
            // Index 8 is the WHERE key and is bound from the same id as index 1, so a row is
            // matched by the id the entity already carries.
            if (value.getId() == null) {
               stmt.bindNull(8);
            } else {
               stmt.bindString(8, value.getId());
            }
         }
      };
      this.__preparedStmtOfClearReadTime = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            // Only rows above 0 are touched; with read times 120 and 0, just the first row
            // changes, to 0.
            final String _query = "UPDATE quote_entities SET read_time = 0 WHERE read_time > 0";
            return _query;
         }
      };
   }


   @Override
   public Object clearReadTime(final Continuation<? super Unit> $completion) {
      // true runs ClearReadTimeTask inside a CoroutinesRoom transaction.
      return CoroutinesRoom.execute(__db, true, new ClearReadTimeTask(this), $completion);
   }

   @Override
   public Object insert(final QuoteEntities[] quotes, final Continuation<? super Unit> $completion) {
      // InsertQuoteEntitiesTask does the batched insert-or-replace.
      return CoroutinesRoom.execute(__db, true, new InsertQuoteEntitiesTask(this, quotes), $completion);
   }
}
