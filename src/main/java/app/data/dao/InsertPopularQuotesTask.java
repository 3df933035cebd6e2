/*
 * Inserts or replaces a batch of popular-quote rows through PopularQuoteDao's insertion adapter in
 * one transaction, so the whole batch commits or, if any row throws, none does;
 * PopularQuoteDao.insertAll runs it.
 */
package app.data.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;

public class InsertPopularQuotesTask implements Callable<Unit> {
   public final PopularEntity[] quotes;

   public final PopularQuoteDao dao;

   public InsertPopularQuotesTask(final PopularQuoteDao dao, final PopularEntity[] quotes) {
      this.dao = dao;
      this.quotes = quotes;
   }

   @Override
   public Unit call() {
      dao.__db.beginTransaction();
      try {
         dao.__insertAdapterOfPopularEntity.insert(quotes);
         dao.__db.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         dao.__db.endTransaction();
      }
   }
}
