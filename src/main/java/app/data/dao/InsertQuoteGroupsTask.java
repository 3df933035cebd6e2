/*
 * Inserts or replaces a batch of quote groups through QuoteGroupDao's insertion adapter inside one
 * transaction. If setTransactionSuccessful is never reached, endTransaction rolls back every row
 * of the batch. QuoteGroupDao.insertAll runs this task through CoroutinesRoom.
 */
package app.data.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;
import motivation.daily.quotes.data.db.QuoteGroupEntities;

public class InsertQuoteGroupsTask implements Callable<Unit> {
   public final QuoteGroupEntities[] groups;

   public final QuoteGroupDao dao;

   public InsertQuoteGroupsTask(final QuoteGroupDao dao, final QuoteGroupEntities[] groups) {
      this.dao = dao;
      this.groups = groups;
   }

   @Override
   public Unit call() {
      dao.__db.beginTransaction();
      try {
         dao.__insertionAdapterOfQuoteGroupEntities.insert(groups);
         dao.__db.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         dao.__db.endTransaction();
      }
   }
}
