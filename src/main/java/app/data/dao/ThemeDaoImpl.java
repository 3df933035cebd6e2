/*
 * Writes and clears quote themes in the quote_theme_entities table through Room. The constructor
 * builds the insert adapter and a shared DELETE-all statement once. deleteAll and insertAllSync
 * then run inside transactions through CoroutinesRoom.execute, which delivers the result through
 * the caller's Continuation. ThemeInsertCallable does the insert, and ThemeSelectCallable maps
 * query rows. Both reach into this class's public database, insertionAdapter and listConverter
 * fields, so those fields act as shared state.
 */
package app.data.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import motivation.daily.quotes.data.db.QuoteThemeEntities;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ThemeDaoImpl implements ThemeDao {

	/**
	 * Shared with ThemeInsertCallable and ThemeSelectCallable, which open their transactions and
	 * run their queries through this field.
	 */
	public final RoomDatabase database;

	/**
	 * Used by ThemeInsertCallable rather than by a method here; INSERT OR REPLACE makes a theme
	 * whose key already exists overwrite the stored row.
	 */
	public final EntityInsertionAdapter<QuoteThemeEntities> insertionAdapter;

	/**
	 * Flattens requirements to one string on insert; ThemeSelectCallable uses this same instance
	 * to rebuild the list.
	 */
	public final StringListConverter listConverter = new StringListConverter();
	/**
	 * Compiled once and handed out by acquire, so repeated deleteAll calls can reuse the statement
	 * instead of compiling it again.
	 */
	public final SharedSQLiteStatement deleteAllStatement;
	public ThemeDaoImpl(RoomDatabase database) {
		this.database = database;
		this.insertionAdapter = new EntityInsertionAdapter<QuoteThemeEntities>(database) {
			@Override
			public String createQuery() {
				// The column order fixes bind positions 1 to 15 below. Adding a column means
				// changing this list, the count of ? markers and every index together.
				return "INSERT OR REPLACE INTO `quote_theme_entities` (`id`,`bg`,`font`,`content_size`,`author_size`,`content_alignment`,`content_line_spacing`,`author_alignment`,`hSpace`,`vStart`,`color`,`btn_color`,`requirements`,`shadow`,`shadow_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, QuoteThemeEntities value) {
				// Each absent field is bound as SQL NULL, because the bind calls take only
				// non-null values; boxed numbers are unboxed only after the null test.
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getBgName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getBgName());
				}
				if (value.getFontName() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value.getFontName());
				}
				if (value.getContentSize() == null) {
					statement.bindNull(4);
				} else {
					statement.bindDouble(4, value.getContentSize());
				}
				if (value.getAuthorSize() == null) {
					statement.bindNull(5);
				} else {
					statement.bindDouble(5, value.getAuthorSize());
				}
				if (value.getContentAlignment() == null) {
					statement.bindNull(6);
				} else {
					// Alignments are whole numbers bound as longs, while sizes, spacing and
					// offsets are bound as doubles.
					statement.bindLong(6, value.getContentAlignment());
				}
				if (value.getContentLineSpacing() == null) {
					statement.bindNull(7);
				} else {
					statement.bindDouble(7, value.getContentLineSpacing());
				}
				if (value.getAuthAlignment() == null) {
					statement.bindNull(8);
				} else {
					statement.bindLong(8, value.getAuthAlignment());
				}
				if (value.getHSpace() == null) {
					statement.bindNull(9);
				} else {
					statement.bindDouble(9, value.getHSpace());
				}
				if (value.getVStart() == null) {
					statement.bindNull(10);
				} else {
					statement.bindDouble(10, value.getVStart());
				}
				if (value.getTextColor() == null) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, value.getTextColor());
				}
				if (value.getBtnColor() == null) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, value.getBtnColor());
				}
				// The requirements list is stored as a single converted string; if the converter
				// returns null, the column is set to NULL.
				String _tmp = listConverter.fromStringList(value.getRequirements());
				if (_tmp == null) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, _tmp);
				}
				if (value.getShadow() == null) {
					statement.bindNull(14);
				} else {
					statement.bindString(14, value.getShadow());
				}
				if (value.getShadowColor() == null) {
					statement.bindNull(15);
				} else {
					statement.bindString(15, value.getShadowColor());
				}
			}
		};
		// The delete and update adapters are built but never kept.
		new EntityDeletionOrUpdateAdapter<QuoteThemeEntities>(database) {
			@Override
			public String createQuery() {
				return "DELETE FROM `quote_theme_entities` WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, QuoteThemeEntities value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
			}
		};
		new EntityDeletionOrUpdateAdapter<QuoteThemeEntities>(database) {
			@Override
			public String createQuery() {
				return "UPDATE OR ABORT `quote_theme_entities` SET `id` = ?,`bg` = ?,`font` = ?,`content_size` = ?,`author_size` = ?,`content_alignment` = ?,`content_line_spacing` = ?,`author_alignment` = ?,`hSpace` = ?,`vStart` = ?,`color` = ?,`btn_color` = ?,`requirements` = ?,`shadow` = ?,`shadow_color` = ? WHERE `id` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, QuoteThemeEntities value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getBgName() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getBgName());
				}
				if (value.getFontName() == null) {
					statement.bindNull(3);
				} else {
					statement.bindString(3, value.getFontName());
				}
				if (value.getContentSize() == null) {
					statement.bindNull(4);
				} else {
					statement.bindDouble(4, value.getContentSize());
				}
				if (value.getAuthorSize() == null) {
					statement.bindNull(5);
				} else {
					statement.bindDouble(5, value.getAuthorSize());
				}
				if (value.getContentAlignment() == null) {
					statement.bindNull(6);
				} else {
					statement.bindLong(6, value.getContentAlignment());
				}
				if (value.getContentLineSpacing() == null) {
					statement.bindNull(7);
				} else {
					statement.bindDouble(7, value.getContentLineSpacing());
				}
				if (value.getAuthAlignment() == null) {
					statement.bindNull(8);
				} else {
					statement.bindLong(8, value.getAuthAlignment());
				}
				if (value.getHSpace() == null) {
					statement.bindNull(9);
				} else {
					statement.bindDouble(9, value.getHSpace());
				}
				if (value.getVStart() == null) {
					statement.bindNull(10);
				} else {
					statement.bindDouble(10, value.getVStart());
				}
				if (value.getTextColor() == null) {
					statement.bindNull(11);
				} else {
					statement.bindString(11, value.getTextColor());
				}
				if (value.getBtnColor() == null) {
					statement.bindNull(12);
				} else {
					statement.bindString(12, value.getBtnColor());
				}
				String _tmp = listConverter.fromStringList(value.getRequirements());
				if (_tmp == null) {
					statement.bindNull(13);
				} else {
					statement.bindString(13, _tmp);
				}
				if (value.getShadow() == null) {
					statement.bindNull(14);
				} else {
					statement.bindString(14, value.getShadow());
				}
				if (value.getShadowColor() == null) {
					statement.bindNull(15);
				} else {
					statement.bindString(15, value.getShadowColor());
				}

				if (value.getId() == null) {
					statement.bindNull(16);
				} else {
					statement.bindString(16, value.getId());
				}
			}
		};
		deleteAllStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery() {
				final String _query = "DELETE FROM quote_theme_entities";
				return _query;
			}
		};
	}


	@Override
	public Object deleteAll(final Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
			@Override
			public Unit call() {
				// The statement is acquired before the transaction opens and released only after
				// endTransaction, so it stays held for the whole write.
				final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
				database.beginTransaction();
				try {
					// The returned count of deleted rows is not used.
					_stmt.executeUpdateDelete();
					database.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					database.endTransaction();
					deleteAllStatement.release(_stmt);
				}
			}
		}, $completion);
	}

	@Override
	public Object insertAllSync(final QuoteThemeEntities[] themes, final Continuation<? super Unit> $completion) {
		// The raw Continuation cast is needed because ThemeInsertCallable is a Callable<Object>,
		// which does not fit a Continuation typed for Unit; the callable still returns
		// Unit.INSTANCE.
		return CoroutinesRoom.execute(database, true, new ThemeInsertCallable(this, themes), (Continuation) $completion);
	}
}
