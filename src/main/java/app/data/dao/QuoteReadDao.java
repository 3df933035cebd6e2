package app.data.dao;

import androidx.room.RoomDatabase;

/**
 * Holds only the database and converters that QuoteReadQueryTask needs.
 */
public final class QuoteReadDao implements QuoteReadQueries {
   public final StringListConverter tagsConverter = new StringListConverter();

   public final DateConverter dateConverter = new DateConverter();

   public final RoomDatabase __db;

   public QuoteReadDao(final RoomDatabase __db) {
      this.__db = __db;
   }
}
