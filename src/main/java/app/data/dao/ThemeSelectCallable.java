/*
 * Runs a prepared theme query on ThemeDaoImpl's database and maps each row to a
 * QuoteThemeEntities, rebuilding the requirements list with the DAO's converter. The query object
 * given to the constructor is released when call finishes, so each instance can run only once.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import motivation.daily.quotes.data.db.QuoteThemeEntities;

public class ThemeSelectCallable implements Callable<List<QuoteThemeEntities>> {
	/**
	 * A pooled Room query that this callable owns after construction; call's finally block
	 * releases it.
	 */
	public final RoomSQLiteQuery _statement;
	public final ThemeDaoImpl dao;
	public ThemeSelectCallable(ThemeDaoImpl quoteDao, RoomSQLiteQuery acquire) {
		this.dao=quoteDao;
		this._statement=acquire;
	}

	@Override
	public List<QuoteThemeEntities> call() {
		// No cursor copy and no cancellation signal are requested.
		final Cursor cursor = DBUtil.query(dao.database, _statement, false, null);
		try {
			// Indices are looked up once by name before the loop, so a missing column throws
			// before any row is read.
			final int colId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
			final int colBg = CursorUtil.getColumnIndexOrThrow(cursor, "bg");
			final int colFont = CursorUtil.getColumnIndexOrThrow(cursor, "font");
			final int colContentSize = CursorUtil.getColumnIndexOrThrow(cursor, "content_size");
			final int colAuthSize = CursorUtil.getColumnIndexOrThrow(cursor, "author_size");
			final int colContentAlignment = CursorUtil.getColumnIndexOrThrow(cursor, "content_alignment");
			final int colContentLineSpacing = CursorUtil.getColumnIndexOrThrow(cursor, "content_line_spacing");
			final int colAuthAlignment = CursorUtil.getColumnIndexOrThrow(cursor, "author_alignment");
			final int colHSpace = CursorUtil.getColumnIndexOrThrow(cursor, "hSpace");
			final int colVStart = CursorUtil.getColumnIndexOrThrow(cursor, "vStart");
			final int colTextColor = CursorUtil.getColumnIndexOrThrow(cursor, "color");
			final int colBtnColor = CursorUtil.getColumnIndexOrThrow(cursor, "btn_color");
			final int colRequirements= CursorUtil.getColumnIndexOrThrow(cursor, "requirements");
			final int colShadow = CursorUtil.getColumnIndexOrThrow(cursor, "shadow");
			final int colShadowColor = CursorUtil.getColumnIndexOrThrow(cursor, "shadow_color");
			final List<QuoteThemeEntities> data = new ArrayList<QuoteThemeEntities>(cursor.getCount());
			while (cursor.moveToNext()) {
				final String id=cursor.getString(colId);
				final String bgName=cursor.getString(colBg);
				final String fontName=cursor.getString(colFont);
				// Each numeric column is checked with isNull first, so a stored NULL stays a Java
				// null instead of becoming a number. For example, content_size NULL and
				// author_size 14.0 give contentSize null and authorSize 14.0f.
				final Float contentSize = cursor.isNull(colContentSize)?null : cursor.getFloat(colContentSize);
				final Float authorSiz = cursor.isNull(colAuthSize)?null :cursor.getFloat(colAuthSize);
				final Integer contentAlignment = cursor.isNull(colContentAlignment)?null:cursor.getInt(colContentAlignment);
				final Float contentLineSpacing = cursor.isNull(colContentLineSpacing)?null:cursor.getFloat(colContentLineSpacing);
				final Integer authAlignment = cursor.isNull(colAuthAlignment)?null:cursor.getInt(colAuthAlignment);
				final Float hSpace = cursor.isNull(colHSpace)?null:cursor.getFloat(colHSpace);
				final Float vStart = cursor.isNull(colVStart)?null:cursor.getFloat(colVStart);
				final String textColor =cursor.getString(colTextColor);
				final String btnColor =cursor.getString(colBtnColor);
				final String requirements = cursor.getString(colRequirements);
				// The text is rebuilt into a list by the same converter instance the insert
				// adapter uses to flatten it.
				final List<String> list = dao.listConverter.toStringList(requirements);
				final String shadow=cursor.getString(colShadow);
				final String shadowColor = cursor.getString(colShadowColor);
				final QuoteThemeEntities item = new QuoteThemeEntities(id,bgName,fontName,contentSize,authorSiz,contentAlignment,contentLineSpacing,authAlignment
						,hSpace,vStart,textColor,btnColor,list,shadow,shadowColor);
				data.add(item);
			}
			return data;
		} finally {
			// Both the cursor and the pooled query are freed even if mapping throws; after release
			// the query must not be run again.
			cursor.close();
			_statement.release();
		}
	}
}
