/*
 * Sets read_time to 0 on quote_entities rows where it is above 0, as the work
 * QuoteDaoImpl.clearReadTime hands to CoroutinesRoom. The DAO's shared statement is borrowed, then
 * returned in finally after the transaction ends, even when the update throws.
 */
package app.data.dao;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class ClearReadTimeTask implements Callable<Unit> {
   public final QuoteDaoImpl dao;

   public ClearReadTimeTask(final QuoteDaoImpl dao) {
      this.dao = dao;
   }

   @Override
   public Unit call() {
      final SupportSQLiteStatement _stmt = dao.__preparedStmtOfClearReadTime.acquire();
      dao.__db.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         dao.__db.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         dao.__db.endTransaction();
         dao.__preparedStmtOfClearReadTime.release(_stmt);
      }
   }
}
