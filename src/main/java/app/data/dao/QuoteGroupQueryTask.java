/*
 * Runs a bound RoomSQLiteQuery and builds a QuoteGroupEntities from each row's id, title and
 * sections, decoding sections into a Category list with QuoteGroupDao's converter. The cursor is
 * closed and the query released in finally, so each task instance serves one call.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import motivation.daily.quotes.data.db.Category;
import motivation.daily.quotes.data.db.QuoteGroupEntities;

public class QuoteGroupQueryTask implements Callable<List<QuoteGroupEntities>> {
   public final RoomSQLiteQuery query;

   public final QuoteGroupDao dao;

   public QuoteGroupQueryTask(final QuoteGroupDao dao, final RoomSQLiteQuery query) {
      this.dao = dao;
      this.query = query;
   }

   @Override
   public List<QuoteGroupEntities> call() {
      final Cursor _cursor = DBUtil.query(dao.__db, query, false, null);
      try {
         // Each lookup throws unless the query returns a column with that name.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
         final int _cursorIndexOfSections = CursorUtil.getColumnIndexOrThrow(_cursor, "sections");
         final List<QuoteGroupEntities> _result = new ArrayList<QuoteGroupEntities>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final QuoteGroupEntities _item;
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final List<Category> _tmpGroup;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSections);
            // The stored sections string goes back through the converter that encoded it in
            // QuoteGroupDao.
            _tmpGroup = dao.sectionsConverter.toCategories(_tmp);
            _item = new QuoteGroupEntities(_tmpId,_tmpTitle,_tmpGroup);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         // Released queries return to Room's pool and must not be reused.
         query.release();
      }
   }
}
