/*
 * Room database implementation for four tables: ISV codes, the current ISV code, templates and
 * per-ISV config. createOpenHelper builds a RoomOpenHelper whose delegate creates, drops and
 * validates these tables at schema version 3. It also stores an identity hash in
 * room_master_table, so a later open can notice a changed schema. The invalidation tracker watches
 * the same four tables, clearAllTables empties them, and each DAO getter creates its DAO once per
 * database instance on first use.
 */
package com.brivitro.print.console.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivitro.print.console.database.dao.ConsoleConfigDao;
import com.brivitro.print.console.database.dao.ConsoleConfigDao_Impl;
import com.brivitro.print.console.database.dao.ConsoleDao;
import com.brivitro.print.console.database.dao.ConsoleDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ConsoleDatabase_Impl extends ConsoleDatabase {
  /**
   * Volatile so that the unlocked check in getConsoleDao sees a DAO that another thread has fully
   * built.
   */
  private volatile ConsoleDao _consoleDao;

  private volatile ConsoleConfigDao _consoleConfigDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 is compared with the stored version when the file opens. The two strings
    // passed after the delegate are the identity hash and a legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match what onValidateSchema expects below, or
        // opening fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print_console_isv` (`isvCode` TEXT NOT NULL, PRIMARY KEY(`isvCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print_console_isv_current` (`isvCode` TEXT NOT NULL, PRIMARY KEY(`isvCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print_console_template` (`code` TEXT NOT NULL, `title` TEXT NOT NULL, `url` TEXT NOT NULL, `version` INTEGER NOT NULL, `content` TEXT NOT NULL, `joinScript` TEXT, `isvCode` TEXT NOT NULL, `referenced` INTEGER NOT NULL, PRIMARY KEY(`code`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print_console_config` (`isvCode` TEXT NOT NULL, `openUpload` INTEGER NOT NULL, `fontAddress` TEXT, `boldFontAddress` TEXT, PRIMARY KEY(`isvCode`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must stay identical to the identity hash passed to RoomOpenHelper, which
        // compares the two on open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b7e002ae021cd3c05160a6edb7a712b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table stays. Each registered
        // callback is then told about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `print_console_isv`");
        _db.execSQL("DROP TABLE IF EXISTS `print_console_isv_current`");
        _db.execSQL("DROP TABLE IF EXISTS `print_console_template`");
        _db.execSQL("DROP TABLE IF EXISTS `print_console_config`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the tracker set up before the callbacks run, so those
        // callbacks already see a usable database.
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
        // Runs before any migration step is applied.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is rebuilt as an expected TableInfo and compared with the one read from the
        // live file. The first mismatch fails validation and reports both descriptions.
        final HashMap<String, TableInfo.Column> _columnsConsoleIsv = new HashMap<String, TableInfo.Column>(1);
        // Column arguments are name, type, not-null flag, primary key position (1 for the key
        // column, 0 for no key), default value and origin.
        _columnsConsoleIsv.put("isvCode", new TableInfo.Column("isvCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsoleIsv = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsoleIsv = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConsoleIsv = new TableInfo("print_console_isv", _columnsConsoleIsv, _foreignKeysConsoleIsv, _indicesConsoleIsv);
        final TableInfo _existingConsoleIsv = TableInfo.read(_db, "print_console_isv");
        if (! _infoConsoleIsv.equals(_existingConsoleIsv)) {
          return new RoomOpenHelper.ValidationResult(false, "print_console_isv(com.brivitro.print.console.database.model.IsvCode).\n"
                  + " Expected:\n" + _infoConsoleIsv + "\n"
                  + " Found:\n" + _existingConsoleIsv);
        }
        final HashMap<String, TableInfo.Column> _columnsCurrentIsv = new HashMap<String, TableInfo.Column>(1);
        _columnsCurrentIsv.put("isvCode", new TableInfo.Column("isvCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentIsv = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentIsv = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentIsv = new TableInfo("print_console_isv_current", _columnsCurrentIsv, _foreignKeysCurrentIsv, _indicesCurrentIsv);
        final TableInfo _existingCurrentIsv = TableInfo.read(_db, "print_console_isv_current");
        if (! _infoCurrentIsv.equals(_existingCurrentIsv)) {
          return new RoomOpenHelper.ValidationResult(false, "print_console_isv_current(com.brivitro.print.console.database.model.CurrentIsvCode).\n"
                  + " Expected:\n" + _infoCurrentIsv + "\n"
                  + " Found:\n" + _existingCurrentIsv);
        }
        final HashMap<String, TableInfo.Column> _columnsConsoleTemplate = new HashMap<String, TableInfo.Column>(8);
        _columnsConsoleTemplate.put("code", new TableInfo.Column("code", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // joinScript is the only nullable template column, which matches its missing NOT NULL in
        // createAllTables.
        _columnsConsoleTemplate.put("joinScript", new TableInfo.Column("joinScript", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("isvCode", new TableInfo.Column("isvCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleTemplate.put("referenced", new TableInfo.Column("referenced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsoleTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsoleTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConsoleTemplate = new TableInfo("print_console_template", _columnsConsoleTemplate, _foreignKeysConsoleTemplate, _indicesConsoleTemplate);
        final TableInfo _existingConsoleTemplate = TableInfo.read(_db, "print_console_template");
        if (! _infoConsoleTemplate.equals(_existingConsoleTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "print_console_template(com.brivitro.print.console.database.model.ConsoleTemplate).\n"
                  + " Expected:\n" + _infoConsoleTemplate + "\n"
                  + " Found:\n" + _existingConsoleTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsConsoleConfig = new HashMap<String, TableInfo.Column>(4);
        _columnsConsoleConfig.put("isvCode", new TableInfo.Column("isvCode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleConfig.put("openUpload", new TableInfo.Column("openUpload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both font addresses are nullable, while isvCode and openUpload are not.
        _columnsConsoleConfig.put("fontAddress", new TableInfo.Column("fontAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConsoleConfig.put("boldFontAddress", new TableInfo.Column("boldFontAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConsoleConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConsoleConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConsoleConfig = new TableInfo("print_console_config", _columnsConsoleConfig, _foreignKeysConsoleConfig, _indicesConsoleConfig);
        final TableInfo _existingConsoleConfig = TableInfo.read(_db, "print_console_config");
        if (! _infoConsoleConfig.equals(_existingConsoleConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "print_console_config(com.brivitro.print.console.database.model.ConsoleConfig).\n"
                  + " Expected:\n" + _infoConsoleConfig + "\n"
                  + " Found:\n" + _existingConsoleConfig);
        }
        // All four tables matched, so opening can continue.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "2b7e002ae021cd3c05160a6edb7a712b", "a6b174ae2050ac32b7d17af596b6cec3");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration picks the SQLite helper; this class supplies only
    // the name and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to these four tables notify observers; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "print_console_isv","print_console_isv_current","print_console_template","print_console_config");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, because the deletes, checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes share one transaction, so the four tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `print_console_isv`");
      _db.execSQL("DELETE FROM `print_console_isv_current`");
      _db.execSQL("DELETE FROM `print_console_template`");
      _db.execSQL("DELETE FROM `print_console_config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the log into the main file.
      // VACUUM, which SQLite will not run inside a transaction, then shrinks the file, and it is
      // skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConsoleDao getConsoleDao() {
    // Double-checked locking: once the DAO exists no lock is taken, and the second null check
    // under the lock stops two threads from each creating one.
    if (_consoleDao != null) {
      return _consoleDao;
    } else {
      synchronized(this) {
        if(_consoleDao == null) {
          _consoleDao = new ConsoleDao_Impl(this);
        }
        return _consoleDao;
      }
    }
  }

  @Override
  public ConsoleConfigDao getConsoleConfigDao() {
    // Same pattern as getConsoleDao, locking on this database instance.
    if (_consoleConfigDao != null) {
      return _consoleConfigDao;
    } else {
      synchronized(this) {
        if(_consoleConfigDao == null) {
          _consoleConfigDao = new ConsoleConfigDao_Impl(this);
        }
        return _consoleConfigDao;
      }
    }
  }
}
