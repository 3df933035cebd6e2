/*
 * Runs a bound RoomSQLiteQuery against the quote database and turns each result row into a
 * QuoteEntities, decoding tags and date through the owning QuoteDaoImpl's converters. Column
 * positions are looked up by name once, before the row loop. The query is consumed: the finally
 * block closes the cursor and releases the query, so one task instance serves one call.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import motivation.daily.quotes.data.db.QuoteEntities;

public class QuoteEntitiesQueryTask implements Callable<List<QuoteEntities>> {
   public final RoomSQLiteQuery query;

   public final QuoteDaoImpl dao;

   public QuoteEntitiesQueryTask(final QuoteDaoImpl dao, final RoomSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public List<QuoteEntities> call() {
      final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
      try {
         // Each lookup throws when the query's result lacks that column, so the SQL must return
         // all seven names.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
         final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
         final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
         final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
         final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
         final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
         final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "__deleted");
         // Sized to the row count so the list need not grow while filling.
         final List<QuoteEntities> _result = new ArrayList<QuoteEntities>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final QuoteEntities _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            final List<String> _tmpTags;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTags);
            // The stored tag string goes back through the converter that wrote it.
            _tmpTags = dao.tagsConverter.toStringList(_tmp);
            final Date _tmpDate;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfDate);
            _tmpDate = dao.dateConverter.toDate(_tmp_1);
            final long _tmpReadTime;
            _tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
            final boolean _tmpDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
            // Any nonzero stored value means deleted: 1 gives true, 0 gives false.
            _tmpDeleted = _tmp_2 != 0;
            _item = new QuoteEntities(_tmpId,_tmpText,_tmpAuthor,_tmpTags,_tmpDate,_tmpReadTime,_tmpDeleted);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         // Release returns the query to Room's pool, so it must not be used after this call.
         query.release();
      }
   }
}
