/*
 * Stores and removes quote-to-tag links in the quote_tags table, and reads quotes from
 * quote_entities that carry at least one of a given set of tags. Writes go through Room adapters
 * built once in the constructor and run inside one transaction per call. Reads build their SQL at
 * call time with one placeholder per tag, bind the tags, and map each cursor row to a
 * QuoteEntities through the list and date converters. Every public method returns through
 * CoroutinesRoom.execute, so the work runs on Room's executor and the result reaches the caller
 * through the given Continuation.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.util.CategoryUtils;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import motivation.daily.quotes.data.db.Category;
import motivation.daily.quotes.data.db.QuoteEntities;
import motivation.daily.quotes.data.db.QuoteTagEntities;

public final class QuoteTagDaoImpl implements QuoteTagDao {
	/**
	 * Database that every adapter, transaction and query in this class runs against; the adapters
	 * also receive it so they can compile their statements on it.
	 */
	public final RoomDatabase __db;

	/**
	 * Binds quote_id, tag and create_time at positions 1 to 3; INSERT OR REPLACE makes a row that
	 * collides with an existing key overwrite it instead of failing.
	 */
	public final EntityInsertionAdapter<QuoteTagEntities> __insertionAdapterOfQuoteTagEntities;

	/**
	 * Removes a row only when both quote_id and tag match, so one link can be dropped without
	 * touching the quote's other tags.
	 */
	public final EntityDeletionOrUpdateAdapter<QuoteTagEntities> __deletionAdapterOfQuoteTagEntities;

	/**
	 * Rebuilds the tags column text into a list while quote rows are read.
	 */
	public final StringListConverter __stringListConverter = new StringListConverter();

	public final DateConverter __dateConverter = new DateConverter();

	public QuoteTagDaoImpl(RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfQuoteTagEntities = new EntityInsertionAdapter<QuoteTagEntities>(__db) {
			@Override
			public String createQuery() {
				return "INSERT OR REPLACE INTO `quote_tags` (`quote_id`,`tag`,`create_time`) VALUES (?,?,?)";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, QuoteTagEntities value) {
				// A null getter is bound as SQL NULL because bindString takes only non-null
				// values; create_time is a primitive long and needs no such check.
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getTag() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getTag());
				}
				statement.bindLong(3, value.getCreateTime());
			}
		};
		this.__deletionAdapterOfQuoteTagEntities = new EntityDeletionOrUpdateAdapter<QuoteTagEntities>(__db) {
			@Override
			public String createQuery() {
				return "DELETE FROM `quote_tags` WHERE `quote_id` = ? AND `tag` = ?";
			}

			@Override
			public void bind(SupportSQLiteStatement statement, QuoteTagEntities value) {
				if (value.getId() == null) {
					statement.bindNull(1);
				} else {
					statement.bindString(1, value.getId());
				}
				if (value.getTag() == null) {
					statement.bindNull(2);
				} else {
					statement.bindString(2, value.getTag());
				}
			}
		};
	}

	@Override
	public Object insert(final QuoteTagEntities[] entities,
	                     Continuation<? super Unit> $completion) {
		// true runs the callable on Room's transaction executor, away from the calling coroutine.
		return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
			@Override
			public Unit call() {
				// The whole array goes in one transaction; if any row throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back every row of
				// this call.
				__db.beginTransaction();
				try {
					__insertionAdapterOfQuoteTagEntities.insert(entities);
					__db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					__db.endTransaction();
				}
			}
		}, $completion);
	}

	@Override
	public Object delete(final QuoteTagEntities[] entities,
	                     Continuation<? super Unit> $completion) {
		return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
			@Override
			public Unit call() {
				__db.beginTransaction();
				try {
					// handleMultiple runs the delete once per entity; a failure part-way leaves
					// the transaction unmarked, so none of the deletes are kept.
					__deletionAdapterOfQuoteTagEntities.handleMultiple(entities);
					__db.setTransactionSuccessful();
					return Unit.INSTANCE;
				} finally {
					__db.endTransaction();
				}
			}
		}, $completion);
	}

	@Override
	public Object getQuotesByCategories(List<Category> categories,
	                                    Continuation<? super List<QuoteEntities>> $completion) {
		// Which tags a category maps to is decided by CategoryUtils, not here.
		List<String> s = CategoryUtils.toTags(categories);
		return queryByTags(s, $completion);
	}

	@Override
	public Object getFavoriteQuotes(Continuation<? super List<QuoteEntities>> $completion) {
		// A one-element list makes the shared tag query return only quotes linked to the favorite
		// tag.
		List<String> s = kotlin.collections.CollectionsKt.arrayListOf(new String[]{"favorite"});
		return queryByTags(s, $completion);
	}

	@Override
	public Object getPopularQuotesByCategories(List<Category> categories,
	                                           Continuation<? super List<QuoteEntities>> $completion) {
		List<String> s = CategoryUtils.toTags(categories);
		return queryPopularByTags(s, $completion);
	}

	/**
	 * The SQL is built per call because the IN list needs exactly one placeholder per tag. The
	 * query returns quotes with __deleted 0 that have any of the tags, sorted by author and then
	 * text. A quote linked to several of the given tags still appears once, because EXISTS only
	 * tests whether a match exists.
	 */
	public Object queryByTags(List<String> tags,
			Continuation<? super List<QuoteEntities>> $completion) {
		final StringBuilder _sb = StringUtil.newStringBuilder();
		_sb.append("\n");
		_sb.append("        SELECT ");
		_sb.append("*");
		_sb.append(" FROM quote_entities ");
		_sb.append("\n");
		_sb.append("        WHERE __deleted = 0 ");
		_sb.append("\n");
		_sb.append("            AND EXISTS (SELECT * FROM quote_tags WHERE quote_tags.tag IN(");
		final int _inputSize = tags.size();
		// For tags ["love", "life"], this writes two comma-separated markers, so the clause reads
		// IN(?,?).
		androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
		_sb.append(") AND quote_tags.quote_id = quote_entities.quote_id) ");
		_sb.append("\n");
		_sb.append("        order by author,text");
        _sb.append("\n");
        _sb.append("        ");
		final String _sql = _sb.toString();
		// The argument count equals the placeholder count, so the loop below fills indices 1 to n
		// exactly; an empty list binds nothing.
		final int _argCount = 0 + _inputSize;
		// acquire takes a query object from Room's shared pool. It must be released exactly once,
		// which the callable's finally block does.
		final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
		// Bind indices start at 1; in the example, index 1 gets "love" and index 2 gets "life".
		int _argIndex = 1;
		for (String _item : tags) {
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		return CoroutinesRoom.execute(__db, false, new Callable<List<QuoteEntities>>() {
			@Override
			public List<QuoteEntities> call() {
				final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
				try {
					// Columns are found by name, so a renamed or missing column throws here
					// instead of yielding misplaced data.
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
					final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
					final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
					final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
					final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
					final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
					final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "__deleted");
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
						_tmpTags = __stringListConverter.toStringList(_tmp);
						final Date _tmpCreateTime;
						final String _tmp_1;
						_tmp_1 = _cursor.getString(_cursorIndexOfCreateTime);
						final Date _tmp_1_cast;
						_tmp_1_cast = __dateConverter.toDate(_tmp_1);
						_tmpCreateTime = _tmp_1_cast;
						final long _tmpReadTime;
						_tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
						final boolean _tmpDeleted;
						final int _tmp_2;
						_tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
						// Any nonzero stored value reads as true; the WHERE clause keeps only rows
						// with 0, so this is false for every row returned.
						_tmpDeleted = _tmp_2 != 0;
						_item = new QuoteEntities(_tmpId,_tmpText,_tmpAuthor,_tmpTags,_tmpCreateTime,_tmpReadTime,_tmpDeleted);
						_result.add(_item);
					}
					return _result;
				} finally {
					// The cursor is closed and the pooled query released even when mapping a row
					// throws; the query must not be used after release.
					_cursor.close();
					_stmt.release();
				}
			}
		}, $completion);
	}

	/**
	 * Uses the same tag filter as queryByTags. It also requires a matching quote_popular row,
	 * __deleted 0 and read_time of 0 or less, and orders the results by quote_popular.w from
	 * highest to lowest.
	 */
	public Object queryPopularByTags(List<String> tags,
			 Continuation<? super List<QuoteEntities>> $completion) {
		final StringBuilder _sb = StringUtil.newStringBuilder();
		_sb.append("\n");
		_sb.append("               SELECT ");
		_sb.append("*");
		_sb.append(" FROM quote_entities");
		_sb.append("\n");
		_sb.append("               INNER JOIN quote_popular ON quote_entities.quote_id = quote_popular.id ");
		_sb.append("\n");
		_sb.append("               WHERE quote_entities.read_time <= 0 ");
		_sb.append("\n");
		_sb.append("                    AND quote_entities.__deleted = 0 ");
		_sb.append("\n");
		_sb.append("                    AND EXISTS (SELECT * FROM quote_tags WHERE quote_tags.tag IN(");
		final int _inputSize = tags.size();
		// Follows the same scheme as queryByTags: the tag count drives both the markers and the
		// bound arguments.
		androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
		_sb.append(") AND quote_tags.quote_id = quote_entities.quote_id) ");
		_sb.append("\n");
		_sb.append("               ORDER BY quote_popular.w desc");
        _sb.append("\n");
        _sb.append("               ");
		final String _sql = _sb.toString();
		final int _argCount = 0 + _inputSize;
		final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
		int _argIndex = 1;
		for (String _item : tags) {
			if (_item == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindString(_argIndex, _item);
			}
			_argIndex ++;
		}
		return CoroutinesRoom.execute(__db, false, new Callable<List<QuoteEntities>>() {
			@Override
			public List<QuoteEntities> call() {
				final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
				try {
					// This row mapping matches queryByTags column for column, so a change to
					// QuoteEntities has to be made in both places.
					final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "quote_id");
					final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
					final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
					final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
					final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_date");
					final int _cursorIndexOfReadTime = CursorUtil.getColumnIndexOrThrow(_cursor, "read_time");
					final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "__deleted");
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
						_tmpTags = __stringListConverter.toStringList(_tmp);
						final Date _tmpCreateTime;
						final String _tmp_1;
						_tmp_1 = _cursor.getString(_cursorIndexOfCreateTime);
						final Date _tmp_1_cast;
						_tmp_1_cast = __dateConverter.toDate(_tmp_1);
						_tmpCreateTime = _tmp_1_cast;
						final long _tmpReadTime;
						_tmpReadTime = _cursor.getLong(_cursorIndexOfReadTime);
						final boolean _tmpDeleted;
						final int _tmp_2;
						_tmp_2 = _cursor.getInt(_cursorIndexOfDeleted);
						_tmpDeleted = _tmp_2 != 0;
						_item = new QuoteEntities(_tmpId,_tmpText,_tmpAuthor,_tmpTags,_tmpCreateTime,_tmpReadTime,_tmpDeleted);
						_result.add(_item);
					}
					return _result;
				} finally {
					_cursor.close();
					_stmt.release();
				}
			}
		}, $completion);
	}
}
