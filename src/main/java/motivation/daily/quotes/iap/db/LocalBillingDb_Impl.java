/*
 * Room database implementation for the billing tables. It builds the SQLite open helper, whose
 * delegate creates, drops and validates the three tables at schema version 2, and an invalidation
 * tracker that lets LiveData queries rerun on change. On open, RoomOpenHelper checks the stored
 * identity hash and the table layout against what the entities expect. DAOs are created on first
 * request and then reused, one per database instance, through double-checked locking.
 */
package motivation.daily.quotes.iap.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import billing.store.AugmentedSkuDao;
import billing.store.AugmentedSkuDetailsDao;
import billing.store.PremiumStatusDao;
import billing.store.PremiumStatusStore;
import billing.store.PurchaseTableDao;
import billing.store.PurchaseTableStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database for LocalBillingDb (schema version 2): AugmentedSkuDetails, purchase_table and
 * premium_status. Each DAO is created lazily, once per database instance.
 */
public final class LocalBillingDb_Impl extends LocalBillingDb {
  /**
   * volatile lets the unlocked read in purchaseDao() see a fully built DAO.
   */
  private volatile PurchaseTableDao purchaseDao;

  private volatile PremiumStatusDao premiumStatusDao;

  private volatile AugmentedSkuDao augmentedSkuDetailsDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate carries version 2. The two hashes after it are compared with room_master_table
    // to tell whether the stored schema matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The Boolean canPurchase is stored as INTEGER NOT NULL. sku is the primary key, so
        // inserting a known SKU with REPLACE overwrites it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AugmentedSkuDetails` (`canPurchase` INTEGER NOT NULL, `sku` TEXT NOT NULL, `type` TEXT, `price` TEXT, `title` TEXT, `freeTrialPeriod` TEXT, `subscriptionPeriod` TEXT, `description` TEXT, `originalJson` TEXT, PRIMARY KEY(`sku`))");
        // AUTOINCREMENT pairs with autoGenerate on PurchaseRecord.id; data holds the converter's
        // text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchase_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `data` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_status` (`entitled` INTEGER NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // One fixed row records the identity hash of the schema that created these tables.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4e4f5a3fad5158251a0730acc2b4489')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs on destructive migration; registered callbacks are told only after all three tables
        // are gone.
        _db.execSQL("DROP TABLE IF EXISTS `AugmentedSkuDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `purchase_table`");
        _db.execSQL("DROP TABLE IF EXISTS `premium_status`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before the tracker is set up and before callbacks run, so both
        // can use it.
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
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns, one map per table. primaryKeyPosition 1 marks the key column and 0 a
        // plain one, and notNull mirrors the entity's nullability.
        final HashMap<String, TableInfo.Column> _columnsSkus = new HashMap<String, TableInfo.Column>(9);
        _columnsSkus.put("canPurchase", new TableInfo.Column("canPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSkus.put("sku", new TableInfo.Column("sku", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The seven nullable String? fields all map to nullable TEXT.
        for (String _name : new String[] {"type", "price", "title", "freeTrialPeriod", "subscriptionPeriod", "description", "originalJson"}) {
          _columnsSkus.put(_name, new TableInfo.Column(_name, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(2);
        _columnsPurchases.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashMap<String, TableInfo.Column> _columnsPremium = new HashMap<String, TableInfo.Column>(2);
        _columnsPremium.put("entitled", new TableInfo.Column("entitled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPremium.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Tables are checked in turn, and checking stops at the first mismatch, whose message is
        // returned.
        RoomOpenHelper.ValidationResult _result = validate(_db, "AugmentedSkuDetails", "billing.store.AugmentedSkuDetailsEntity", _columnsSkus);
        if (_result.isValid) _result = validate(_db, "purchase_table", "billing.store.PurchaseRecord", _columnsPurchases);
        if (_result.isValid) _result = validate(_db, "premium_status", "billing.store.PremiumStatus", _columnsPremium);
        return _result;
      }
    }, "c4e4f5a3fad5158251a0730acc2b4489", "7409c781fc49f90552faa427b9f9a14e");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, String table, String entity, HashMap<String, TableInfo.Column> columns) {
    final TableInfo _info = new TableInfo(table, columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    final TableInfo _existing = TableInfo.read(_db, table);
    // A match needs the same columns and, as expected here, no foreign keys or indices.
    if (_info.equals(_existing)) {
      return new RoomOpenHelper.ValidationResult(true, null);
    }
    // The message names the table and entity, then shows the expected and found layouts side by
    // side.
    return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n"
            + " Expected:\n" + _info + "\n"
            + " Found:\n" + _existing);
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the three named tables are watched.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AugmentedSkuDetails", "purchase_table", "premium_status");
  }

  @Override
  public void clearAllTables() {
    // Clearing runs only off the main thread; on it, this call throws.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AugmentedSkuDetails`");
      _db.execSQL("DELETE FROM `purchase_table`");
      _db.execSQL("DELETE FROM `premium_status`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally. The checkpoint writes the WAL back into the database file, and
      // VACUUM runs only outside a transaction, where SQLite allows it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PurchaseTableDao purchaseDao() {
    // Fast path that skips the lock once the DAO exists.
    if (purchaseDao != null) {
      return purchaseDao;
    }
    synchronized (this) {
      // Checked again under the lock, so two racing threads build only one DAO.
      if (purchaseDao == null) {
        purchaseDao = new PurchaseTableStore(this);
      }
      return purchaseDao;
    }
  }

  @Override
  public PremiumStatusDao premiumStatusDao() {
    if (premiumStatusDao != null) {
      return premiumStatusDao;
    }
    synchronized (this) {
      if (premiumStatusDao == null) {
        premiumStatusDao = new PremiumStatusStore(this);
      }
      return premiumStatusDao;
    }
  }

  @Override
  public AugmentedSkuDao augmentedSkuDetailsDao() {
    if (augmentedSkuDetailsDao != null) {
      return augmentedSkuDetailsDao;
    }
    synchronized (this) {
      if (augmentedSkuDetailsDao == null) {
        augmentedSkuDetailsDao = new AugmentedSkuDetailsDao(this);
      }
      return augmentedSkuDetailsDao;
    }
  }
}
