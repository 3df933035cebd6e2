package app.data.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;
import motivation.daily.quotes.data.db.QuoteEntities;

public class InsertQuoteEntitiesTask implements Callable<Unit> {
   public final QuoteEntities[] quotes;

   public final QuoteDaoImpl dao;

   public InsertQuoteEntitiesTask(final QuoteDaoImpl dao, final QuoteEntities[] quotes) {
      this.dao = dao;
      this.quotes = quotes;
   }

   @Override
   public Unit call() {
      dao.__db.beginTransaction();
      try {
         // Each quote is inserted or replaces the row of its quote_id, within one transaction, so
         // a failure on any row rolls back all of them.
         dao.__insertionAdapterOfQuoteEntities.insert(quotes);
         dao.__db.setTransactionSuccessful();
         return Unit.INSTANCE;
      } finally {
         dao.__db.endTransaction();
      }
   }
}
