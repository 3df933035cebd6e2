/*
 * Defines the SQLite database behind the quotes data layer, built on the Room library: six tables,
 * one of which is an FTS4 full-text index over the quotes table. createOpenHelper hands
 * RoomOpenHelper a delegate, which creates, drops, migrates and checks the schema when the
 * database file is opened. createInvalidationTracker tells the change tracker which tables to
 * watch and links the search index to its source table. clearAllTables empties every table in one
 * transaction and then compacts the file. Each DAO getter builds its DAO on first use and returns
 * the same instance to all later callers.
 */
package motivation.daily.quotes.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.dao.PopularQuoteQueries;
import app.data.dao.PopularQuoteDao;
import app.data.dao.QuoteQueries;
import app.data.dao.QuoteDaoImpl;
import app.data.dao.QuoteReadQueries;
import app.data.dao.QuoteReadDao;
import app.data.dao.QuoteGroupQueries;
import app.data.dao.QuoteGroupDao;
import app.data.dao.QuoteTagDao;
import app.data.dao.QuoteTagDaoImpl;
import app.data.dao.ThemeDao;
import app.data.dao.ThemeDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LocalDb_Impl extends LocalDb {
  public static final int INIT_MARKER;

  /**
   * Each DAO field starts null and is filled at most once by its getter. The field is volatile so
   * that a thread reading it without the lock sees a fully built object, never one that is still
   * being constructed.
   */
  public volatile PopularQuoteQueries popularDao;

  public volatile QuoteQueries quoteDao;

  public volatile QuoteReadQueries ftsDao;

  public volatile QuoteTagDao tagDao;

  public volatile QuoteGroupQueries groupDao;

  public volatile ThemeDao themeDao;

  static {
    INIT_MARKER = 0;
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 8 passed to Delegate is the schema version this delegate reports. The two strings passed
    // after the delegate are checked against the identity value stored in room_master_table when
    // the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The string w is the table's own column name. A table created by this statement must also
        // pass the check in onValidateSchema, which expects w to be INTEGER NOT NULL and id to be
        // the sole key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quote_popular` (`id` TEXT NOT NULL, `w` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quote_entities` (`quote_id` TEXT NOT NULL, `text` TEXT NOT NULL, `author` TEXT, `tags` TEXT NOT NULL, `created_date` TEXT NOT NULL, `read_time` INTEGER NOT NULL, `__deleted` INTEGER NOT NULL, PRIMARY KEY(`quote_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quote_tags` (`quote_id` TEXT NOT NULL, `tag` TEXT NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`quote_id`, `tag`))");
        // FTS4 with content= makes this an external-content index: it stores no copy of the quote
        // text. Its docid must equal the rowid of the matching quote_entities row, so it can be
        // queried alongside quote_entities.
        _db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `quote_fts_entities` USING FTS4(`quote_id` TEXT NOT NULL, `text` TEXT NOT NULL, `author` TEXT, content=`quote_entities`)");
        // The four triggers keep the index in step with quote_entities. The BEFORE triggers remove
        // the index entry for OLD.rowid, and the AFTER triggers add a fresh one from NEW. An
        // update therefore runs as delete-then-insert, and a changed text or author is reindexed.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_BEFORE_UPDATE BEFORE UPDATE ON `quote_entities` BEGIN DELETE FROM `quote_fts_entities` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_BEFORE_DELETE BEFORE DELETE ON `quote_entities` BEGIN DELETE FROM `quote_fts_entities` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_AFTER_UPDATE AFTER UPDATE ON `quote_entities` BEGIN INSERT INTO `quote_fts_entities`(`docid`, `quote_id`, `text`, `author`) VALUES (NEW.`rowid`, NEW.`quote_id`, NEW.`text`, NEW.`author`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_AFTER_INSERT AFTER INSERT ON `quote_entities` BEGIN INSERT INTO `quote_fts_entities`(`docid`, `quote_id`, `text`, `author`) VALUES (NEW.`rowid`, NEW.`quote_id`, NEW.`text`, NEW.`author`); END");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quote_group_entities` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `sections` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `quote_theme_entities` (`id` TEXT NOT NULL, `bg` TEXT, `font` TEXT, `content_size` REAL, `author_size` REAL, `content_alignment` INTEGER, `content_line_spacing` REAL, `author_alignment` INTEGER, `hSpace` REAL, `vStart` REAL, `color` TEXT, `btn_color` TEXT, `requirements` TEXT, `shadow` TEXT, `shadow_color` TEXT, PRIMARY KEY(`id`))");
        // room_master_table is left out of dropAllTables and clearAllTables. The row with id 42
        // holds the identity string that is compared against the one passed to RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e27347b982a5e990d2dc4a30f5e8ae1f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The four FTS sync triggers are not dropped by name here; SQLite removes a table's
        // triggers when it drops quote_entities. The onDestructiveMigration callbacks run only
        // after all six tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `quote_popular`");
        _db.execSQL("DROP TABLE IF EXISTS `quote_entities`");
        _db.execSQL("DROP TABLE IF EXISTS `quote_tags`");
        _db.execSQL("DROP TABLE IF EXISTS `quote_fts_entities`");
        _db.execSQL("DROP TABLE IF EXISTS `quote_group_entities`");
        _db.execSQL("DROP TABLE IF EXISTS `quote_theme_entities`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so each callback loop checks it first. The loops walk the list
        // by index in its stored order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before internalInitInvalidationTracker so that the tracker is set up on
        // this same connection before any user onOpen callback can run a query.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Dropping the sync triggers before a migration stops them firing while migration SQL
        // rewrites or copies quote_entities. onPostMigrate must recreate them afterwards, or later
        // writes would leave the FTS index stale.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // These statements match the ones in createAllTables, so a migrated database ends with the
        // same triggers as a newly created one. IF NOT EXISTS makes running them again harmless.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_BEFORE_UPDATE BEFORE UPDATE ON `quote_entities` BEGIN DELETE FROM `quote_fts_entities` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_BEFORE_DELETE BEFORE DELETE ON `quote_entities` BEGIN DELETE FROM `quote_fts_entities` WHERE `docid`=OLD.`rowid`; END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_AFTER_UPDATE AFTER UPDATE ON `quote_entities` BEGIN INSERT INTO `quote_fts_entities`(`docid`, `quote_id`, `text`, `author`) VALUES (NEW.`rowid`, NEW.`quote_id`, NEW.`text`, NEW.`author`); END");
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_quote_fts_entities_AFTER_INSERT AFTER INSERT ON `quote_entities` BEGIN INSERT INTO `quote_fts_entities`(`docid`, `quote_id`, `text`, `author`) VALUES (NEW.`rowid`, NEW.`quote_id`, NEW.`text`, NEW.`author`); END");
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes name, type, not-null flag, primary-key position (0 means not
        // part of the key), and default value. The map built here is compared with TableInfo.read,
        // which reads the live table from the database.
        final HashMap<String, TableInfo.Column> _columnsQuotePopular = new HashMap<String, TableInfo.Column>(2);
        _columnsQuotePopular.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotePopular.put("w", new TableInfo.Column("w", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuotePopular = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuotePopular = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuotePopular = new TableInfo("quote_popular", _columnsQuotePopular, _foreignKeysQuotePopular, _indicesQuotePopular);
        final TableInfo _existingQuotePopular = TableInfo.read(_db, "quote_popular");
        // Validation stops at the first mismatch and returns false, with a message that shows the
        // expected and found layouts. Tables after a failing one are not checked.
        if (!_infoQuotePopular.equals(_existingQuotePopular)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_popular(motivation.daily.quotes.data.db.PopularEntities).\n"
                  + " Expected:\n" + _infoQuotePopular + "\n"
                  + " Found:\n" + _existingQuotePopular);
        }
        final HashMap<String, TableInfo.Column> _columnsQuoteEntities = new HashMap<String, TableInfo.Column>(7);
        _columnsQuoteEntities.put("quote_id", new TableInfo.Column("quote_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("created_date", new TableInfo.Column("created_date", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("read_time", new TableInfo.Column("read_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteEntities.put("__deleted", new TableInfo.Column("__deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuoteEntities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuoteEntities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuoteEntities = new TableInfo("quote_entities", _columnsQuoteEntities, _foreignKeysQuoteEntities, _indicesQuoteEntities);
        final TableInfo _existingQuoteEntities = TableInfo.read(_db, "quote_entities");
        if (!_infoQuoteEntities.equals(_existingQuoteEntities)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_entities(motivation.daily.quotes.data.db.QuoteEntities).\n"
                  + " Expected:\n" + _infoQuoteEntities + "\n"
                  + " Found:\n" + _existingQuoteEntities);
        }
        final HashMap<String, TableInfo.Column> _columnsQuoteTags = new HashMap<String, TableInfo.Column>(3);
        _columnsQuoteTags.put("quote_id", new TableInfo.Column("quote_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Key position 2 paired with quote_id at position 1 encodes the composite key PRIMARY
        // KEY(quote_id, tag). One quote can carry many tags, but the same tag only once per quote.
        _columnsQuoteTags.put("tag", new TableInfo.Column("tag", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteTags.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuoteTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuoteTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuoteTags = new TableInfo("quote_tags", _columnsQuoteTags, _foreignKeysQuoteTags, _indicesQuoteTags);
        final TableInfo _existingQuoteTags = TableInfo.read(_db, "quote_tags");
        if (!_infoQuoteTags.equals(_existingQuoteTags)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_tags(motivation.daily.quotes.data.db.QuoteTagEntities).\n"
                  + " Expected:\n" + _infoQuoteTags + "\n"
                  + " Found:\n" + _existingQuoteTags);
        }
        // FTS tables are checked with FtsTableInfo, which compares the column-name set and the
        // CREATE statement text instead of per-column types. This literal must stay identical to
        // the statement in createAllTables.
        final HashSet<String> _columnsQuoteFtsEntities = new HashSet<String>(3);
        _columnsQuoteFtsEntities.add("quote_id");
        _columnsQuoteFtsEntities.add("text");
        _columnsQuoteFtsEntities.add("author");
        final FtsTableInfo _infoQuoteFtsEntities = new FtsTableInfo("quote_fts_entities", _columnsQuoteFtsEntities, "CREATE VIRTUAL TABLE IF NOT EXISTS `quote_fts_entities` USING FTS4(`quote_id` TEXT NOT NULL, `text` TEXT NOT NULL, `author` TEXT, content=`quote_entities`)");
        final FtsTableInfo _existingQuoteFtsEntities = FtsTableInfo.read(_db, "quote_fts_entities");
        if (!_infoQuoteFtsEntities.equals(_existingQuoteFtsEntities)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_fts_entities(motivation.daily.quotes.data.db.QuoteFtsEntities).\n"
                  + " Expected:\n" + _infoQuoteFtsEntities + "\n"
                  + " Found:\n" + _existingQuoteFtsEntities);
        }
        final HashMap<String, TableInfo.Column> _columnsQuoteGroupEntities = new HashMap<String, TableInfo.Column>(3);
        _columnsQuoteGroupEntities.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteGroupEntities.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteGroupEntities.put("sections", new TableInfo.Column("sections", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuoteGroupEntities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuoteGroupEntities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuoteGroupEntities = new TableInfo("quote_group_entities", _columnsQuoteGroupEntities, _foreignKeysQuoteGroupEntities, _indicesQuoteGroupEntities);
        final TableInfo _existingQuoteGroupEntities = TableInfo.read(_db, "quote_group_entities");
        if (!_infoQuoteGroupEntities.equals(_existingQuoteGroupEntities)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_group_entities(motivation.daily.quotes.data.db.QuoteGroupEntities).\n"
                  + " Expected:\n" + _infoQuoteGroupEntities + "\n"
                  + " Found:\n" + _existingQuoteGroupEntities);
        }
        // Every theme column except id is nullable, with no default. A row may therefore hold only
        // its id, and readers must handle null for each style field.
        final HashMap<String, TableInfo.Column> _columnsQuoteThemeEntities = new HashMap<String, TableInfo.Column>(15);
        _columnsQuoteThemeEntities.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("bg", new TableInfo.Column("bg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("font", new TableInfo.Column("font", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("content_size", new TableInfo.Column("content_size", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("author_size", new TableInfo.Column("author_size", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("content_alignment", new TableInfo.Column("content_alignment", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("content_line_spacing", new TableInfo.Column("content_line_spacing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("author_alignment", new TableInfo.Column("author_alignment", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("hSpace", new TableInfo.Column("hSpace", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("vStart", new TableInfo.Column("vStart", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("btn_color", new TableInfo.Column("btn_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("requirements", new TableInfo.Column("requirements", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("shadow", new TableInfo.Column("shadow", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuoteThemeEntities.put("shadow_color", new TableInfo.Column("shadow_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuoteThemeEntities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuoteThemeEntities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuoteThemeEntities = new TableInfo("quote_theme_entities", _columnsQuoteThemeEntities, _foreignKeysQuoteThemeEntities, _indicesQuoteThemeEntities);
        final TableInfo _existingQuoteThemeEntities = TableInfo.read(_db, "quote_theme_entities");
        if (!_infoQuoteThemeEntities.equals(_existingQuoteThemeEntities)) {
          return new RoomOpenHelper.ValidationResult(false, "quote_theme_entities(motivation.daily.quotes.data.db.QuoteThemeEntities).\n"
                  + " Expected:\n" + _infoQuoteThemeEntities + "\n"
                  + " Found:\n" + _existingQuoteThemeEntities);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e27347b982a5e990d2dc4a30f5e8ae1f", "43cea602753e2e4545c4386b9ff7f611");
    // The open callback is attached to a helper built by the factory from configuration. The
    // database is actually created or opened later, when the helper is first asked for a database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Mapping quote_fts_entities to quote_entities lets the tracker treat the index as a shadow of
    // its content table. Writes to quote_entities then also notify observers of queries against
    // the FTS table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(1);
    _shadowTablesMap.put("quote_fts_entities", "quote_entities");
    // No views exist, so the view map is empty. All six tables are listed by name, because only
    // listed tables raise change notifications.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "quote_popular","quote_entities","quote_tags","quote_fts_entities","quote_group_entities","quote_theme_entities");
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread, since deleting every row and vacuuming can block
    // for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes run in one transaction, so either every table is emptied or, if a
      // statement throws, none of the deletes is committed. Deleting from quote_entities also
      // fires its BEFORE DELETE sync trigger on the index.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `quote_popular`");
      _db.execSQL("DELETE FROM `quote_entities`");
      _db.execSQL("DELETE FROM `quote_tags`");
      _db.execSQL("DELETE FROM `quote_fts_entities`");
      _db.execSQL("DELETE FROM `quote_group_entities`");
      _db.execSQL("DELETE FROM `quote_theme_entities`");
      super.setTransactionSuccessful();
    } finally {
      // The cleanup in finally runs even if a delete failed. The checkpoint writes WAL contents
      // back into the main file first. VACUUM runs only when no outer transaction is still open,
      // because SQLite refuses VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PopularQuoteQueries getPopularDao() {
    // Double-checked locking: the unlocked read serves the common case where the DAO already
    // exists. The second null check inside synchronized stops two racing threads from each
    // building a DAO. Every getter below follows the same pattern and locks on this database
    // object.
    if (popularDao != null) {
      return popularDao;
    } else {
      synchronized(this) {
        if(popularDao == null) {
          // The DAO receives this database, so it runs its queries through the same open helper
          // and invalidation tracker.
          popularDao = new PopularQuoteDao(this);
        }
        return popularDao;
      }
    }
  }

  @Override
  public QuoteTagDao getQuoteTagDao() {
    if (tagDao != null) {
      return tagDao;
    } else {
      synchronized(this) {
        if(tagDao == null) {
          // One QuoteTagDaoImpl is shared by all callers, so any state it holds is shared across
          // threads.
          tagDao = new QuoteTagDaoImpl(this);
        }
        return tagDao;
      }
    }
  }

  @Override
  public ThemeDao getQuoteThemeDao() {
    if (themeDao != null) {
      return themeDao;
    } else {
      synchronized(this) {
        if(themeDao == null) {
          // Built lazily like the other DAOs, so opening the database never constructs the theme
          // DAO unless getQuoteThemeDao is called.
          themeDao = new ThemeDaoImpl(this);
        }
        return themeDao;
      }
    }
  }

  @Override
  public QuoteGroupQueries getQuoteGroupDao() {
    if (groupDao != null) {
      return groupDao;
    } else {
      synchronized(this) {
        if(groupDao == null) {
          // Reads of groupDao outside the lock rely on the volatile field to see the finished
          // object.
          groupDao = new QuoteGroupDao(this);
        }
        return groupDao;
      }
    }
  }

  @Override
  public QuoteReadQueries getSearchDao() {
    if (ftsDao != null) {
      return ftsDao;
    } else {
      synchronized(this) {
        if(ftsDao == null) {
          // This getter returns the DAO stored in ftsDao, which is built on the same database
          // object that owns the FTS index and its shadow mapping.
          ftsDao = new QuoteReadDao(this);
        }
        return ftsDao;
      }
    }
  }

  @Override
  public QuoteQueries getQuoteDao() {
    if (quoteDao != null) {
      return quoteDao;
    } else {
      synchronized(this) {
        if(quoteDao == null) {
          // Same lazy pattern as the other DAO getters: the first call builds the quote DAO, and
          // every later call returns that same instance.
          quoteDao = new QuoteDaoImpl(this);
        }
        return quoteDao;
      }
    }
  }
}
