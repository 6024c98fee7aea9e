/*
 * Implements the Room database for the four tables. createOpenHelper builds the SQLite helper
 * whose callback creates, drops and validates the tables. createInvalidationTracker registers the
 * tables for change notification. When the database opens, the callback stores the connection in
 * mDatabase and starts invalidation tracking before any user callbacks run. The four DAO getters
 * share one lock, this, and each caches its object in a volatile field. clearAllTables empties
 * every table in one transaction and must not run on the main thread.
 */
package ru.alroro.calldetector.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import ru.alroro.calldetector.db.dao.CodesDao;
import ru.alroro.calldetector.db.dao.CodesDao_Impl;
import ru.alroro.calldetector.db.dao.CountriesDao;
import ru.alroro.calldetector.db.dao.CountriesDao_Impl;
import ru.alroro.calldetector.db.dao.OperatorsDao;
import ru.alroro.calldetector.db.dao.OperatorsDao_Impl;
import ru.alroro.calldetector.db.dao.RegionsDao;
import ru.alroro.calldetector.db.dao.RegionsDao_Impl;

@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each of the four cached DAO fields is null until its getter is first called. Volatile lets a
   * thread that reads the field without the lock see an object that another thread has fully
   * built.
   */
  private volatile CodesDao _codesDao;

  private volatile CountriesDao _countriesDao;

  private volatile RegionsDao _regionsDao;

  private volatile OperatorsDao _operatorsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, which matches the @Database version. The two strings
    // after the delegate are the identity and legacy hashes that RoomOpenHelper checks on open;
    // the first is the value written to room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // cid uses AUTOINCREMENT, so SQLite never reuses the id of a deleted row; the other three
        // keys are plain INTEGER PRIMARY KEY. Every column here must agree with validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `codes` (`cid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` INTEGER NOT NULL, `intervalFrom` INTEGER NOT NULL, `intervalTo` INTEGER NOT NULL, `operatorId` INTEGER NOT NULL, `regionId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`id` INTEGER NOT NULL, `nameRu` TEXT, `nameEn` TEXT, `iso` TEXT, `numLength` INTEGER NOT NULL, `code` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `operators` (`oid` INTEGER NOT NULL, `operator` TEXT, PRIMARY KEY(`oid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `regions` (`rid` INTEGER NOT NULL, `region` TEXT, PRIMARY KEY(`rid`))");
        // INSERT OR REPLACE at a fixed id keeps exactly one row in room_master_table, and the
        // helper compares its identity_hash with the expected hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"bb590acaefc8f0d29ad365b229fa35a1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four entity tables but leaves room_master_table, so createAllTables can
        // rebuild the schema afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `codes`");
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
        _db.execSQL("DROP TABLE IF EXISTS `operators`");
        _db.execSQL("DROP TABLE IF EXISTS `regions`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards creation to each RoomDatabase.Callback registered on the builder. The list may
        // be null, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection must be stored and tracking initialised before the user onOpen callbacks,
        // so callbacks that query or observe tables find a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with what TableInfo.read finds
        // in the file. Any difference in a column's name, type, not-null flag or primary-key
        // position throws. The last Column argument is the column's position in the primary key: 1
        // for the key and 0 otherwise.
        final HashMap<String, TableInfo.Column> _columnsCodes = new HashMap<String, TableInfo.Column>(6);
        _columnsCodes.put("cid", new TableInfo.Column("cid", "INTEGER", true, 1));
        _columnsCodes.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        _columnsCodes.put("intervalFrom", new TableInfo.Column("intervalFrom", "INTEGER", true, 0));
        _columnsCodes.put("intervalTo", new TableInfo.Column("intervalTo", "INTEGER", true, 0));
        _columnsCodes.put("operatorId", new TableInfo.Column("operatorId", "INTEGER", true, 0));
        _columnsCodes.put("regionId", new TableInfo.Column("regionId", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCodes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCodes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCodes = new TableInfo("codes", _columnsCodes, _foreignKeysCodes, _indicesCodes);
        final TableInfo _existingCodes = TableInfo.read(_db, "codes");
        if (! _infoCodes.equals(_existingCodes)) {
          throw new IllegalStateException("Migration didn't properly handle codes(ru.alroro.calldetector.db.models.Code).\n"
                  + " Expected:\n" + _infoCodes + "\n"
                  + " Found:\n" + _existingCodes);
        }
        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(6);
        _columnsCountries.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // These TEXT columns lack NOT NULL in createAllTables, so notNull is false here. Changing
        // one side without the other makes opening throw.
        _columnsCountries.put("nameRu", new TableInfo.Column("nameRu", "TEXT", false, 0));
        _columnsCountries.put("nameEn", new TableInfo.Column("nameEn", "TEXT", false, 0));
        _columnsCountries.put("iso", new TableInfo.Column("iso", "TEXT", false, 0));
        _columnsCountries.put("numLength", new TableInfo.Column("numLength", "INTEGER", true, 0));
        _columnsCountries.put("code", new TableInfo.Column("code", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
        if (! _infoCountries.equals(_existingCountries)) {
          throw new IllegalStateException("Migration didn't properly handle countries(ru.alroro.calldetector.db.models.Country).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
        final HashMap<String, TableInfo.Column> _columnsOperators = new HashMap<String, TableInfo.Column>(2);
        _columnsOperators.put("oid", new TableInfo.Column("oid", "INTEGER", true, 1));
        _columnsOperators.put("operator", new TableInfo.Column("operator", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOperators = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOperators = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOperators = new TableInfo("operators", _columnsOperators, _foreignKeysOperators, _indicesOperators);
        final TableInfo _existingOperators = TableInfo.read(_db, "operators");
        if (! _infoOperators.equals(_existingOperators)) {
          throw new IllegalStateException("Migration didn't properly handle operators(ru.alroro.calldetector.db.models.Operator).\n"
                  + " Expected:\n" + _infoOperators + "\n"
                  + " Found:\n" + _existingOperators);
        }
        final HashMap<String, TableInfo.Column> _columnsRegions = new HashMap<String, TableInfo.Column>(2);
        _columnsRegions.put("rid", new TableInfo.Column("rid", "INTEGER", true, 1));
        _columnsRegions.put("region", new TableInfo.Column("region", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegions = new TableInfo("regions", _columnsRegions, _foreignKeysRegions, _indicesRegions);
        final TableInfo _existingRegions = TableInfo.read(_db, "regions");
        if (! _infoRegions.equals(_existingRegions)) {
          throw new IllegalStateException("Migration didn't properly handle regions(ru.alroro.calldetector.db.models.Region).\n"
                  + " Expected:\n" + _infoRegions + "\n"
                  + " Found:\n" + _existingRegions);
        }
      }
    }, "bb590acaefc8f0d29ad365b229fa35a1", "c99b5461e1a6dba46870bbe9f1a2d4e4");
    // Combines the file name from the builder (null for an in-memory database) with the callback
    // above. The factory held in the configuration then creates the real helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the tables listed here can notify observers of changes.
    return new InvalidationTracker(this, "codes", "countries", "operators", "regions");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless main-thread queries were allowed, because the statements
    // below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes run in one transaction: either every table is emptied or, on failure,
      // none is, and the exception still propagates after the finally block.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `codes`");
      _db.execSQL("DELETE FROM `countries`");
      _db.execSQL("DELETE FROM `operators`");
      _db.execSQL("DELETE FROM `regions`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint writes pending changes into the main file, and VACUUM then shrinks
      // it. VACUUM cannot run inside a transaction, so it is skipped while an outer one is still
      // open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CodesDao codesDao() {
    // Double-checked creation: the unlocked read serves the cached DAO, and the second check
    // inside synchronized(this) stops two threads from both building one. The other three getters
    // repeat this pattern with the same lock.
    if (_codesDao != null) {
      return _codesDao;
    } else {
      synchronized(this) {
        if(_codesDao == null) {
          _codesDao = new CodesDao_Impl(this);
        }
        return _codesDao;
      }
    }
  }

  @Override
  public CountriesDao countriesDao() {
    if (_countriesDao != null) {
      return _countriesDao;
    } else {
      synchronized(this) {
        if(_countriesDao == null) {
          _countriesDao = new CountriesDao_Impl(this);
        }
        return _countriesDao;
      }
    }
  }

  @Override
  public RegionsDao regionsDao() {
    if (_regionsDao != null) {
      return _regionsDao;
    } else {
      synchronized(this) {
        if(_regionsDao == null) {
          _regionsDao = new RegionsDao_Impl(this);
        }
        return _regionsDao;
      }
    }
  }

  @Override
  public OperatorsDao operatorsDao() {
    // Like the other getters, it returns the same OperatorsDao_Impl for the lifetime of this
    // database object.
    if (_operatorsDao != null) {
      return _operatorsDao;
    } else {
      synchronized(this) {
        if(_operatorsDao == null) {
          _operatorsDao = new OperatorsDao_Impl(this);
        }
        return _operatorsDao;
      }
    }
  }
}
