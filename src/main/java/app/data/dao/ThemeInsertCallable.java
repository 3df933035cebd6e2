/*
 * Inserts an array of themes through ThemeDaoImpl's insert adapter in one transaction, so a
 * failure on any row rolls back the whole batch.
 */
package app.data.dao;

import java.util.concurrent.Callable;

import kotlin.Unit;
import motivation.daily.quotes.data.db.QuoteThemeEntities;

public class ThemeInsertCallable implements Callable<Object>{

	public final QuoteThemeEntities[] entities;
	public final ThemeDaoImpl dao;
	public ThemeInsertCallable(ThemeDaoImpl quoteThemeEntities, QuoteThemeEntities[] quoteEntities) {this.dao=quoteThemeEntities;
	this.entities=quoteEntities;;}

	@Override
	public Object call() {
		dao.database.beginTransaction();
		try {
			dao.insertionAdapter.insert(entities);
			dao.database.setTransactionSuccessful();
			return Unit.INSTANCE;
		} finally {
			dao.database.endTransaction();
		}
	}

}
