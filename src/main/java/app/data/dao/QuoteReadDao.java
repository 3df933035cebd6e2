/*
 * Searches quotes by full-text match on text or author, leaving out rows flagged deleted, and
 * hands row decoding to QuoteReadQueryTask through CoroutinesRoom.
 */
package app.data.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.List;

import kotlin.coroutines.Continuation;
import motivation.daily.quotes.data.db.QuoteEntities;

public final class QuoteReadDao implements QuoteReadQueries {
   /**
    * Public so QuoteReadQueryTask decodes tags and dates with these instances.
    */
   public final StringListConverter tagsConverter = new StringListConverter();

   public final DateConverter dateConverter = new DateConverter();

   public final RoomDatabase __db;

   public QuoteReadDao(final RoomDatabase __db) {
      this.__db = __db;
   }

   @Override
   public Object search(final String query, final Continuation<? super List<QuoteEntities>> $completion) {
      // docid is the quote's rowid (the FTS triggers); one MATCH per column keeps quote_id out.
      final String _sql = "SELECT * FROM quote_entities WHERE __deleted = 0 AND rowid IN (SELECT docid FROM quote_fts_entities WHERE text MATCH ?1 UNION SELECT docid FROM quote_fts_entities WHERE author MATCH ?1)";
      // One argument slot: ?1 appears in both MATCH clauses, so the single bound string feeds both
      // the text search and the author search.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindString(1, query);
      // false: this read runs without a transaction.
      return CoroutinesRoom.execute(__db, false, new QuoteReadQueryTask(this, _statement), $completion);
   }
}
