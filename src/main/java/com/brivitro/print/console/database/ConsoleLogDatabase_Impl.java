/*
 * Room database implementation with the single table print_console_log_upload, keyed by printNo
 * and holding two upload flags. createOpenHelper supplies a delegate at schema version 1 that
 * creates, drops and validates that table and records its identity hash. The invalidation tracker
 * watches the table, clearAllTables empties it and then compacts the file, and getConsoleLogDao
 * creates one DAO lazily per database instance.
 */
package com.brivitro.print.console.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.brivitro.print.console.database.dao.ConsoleLogDao;
import com.brivitro.print.console.database.dao.ConsoleLogDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ConsoleLogDatabase_Impl extends ConsoleLogDatabase {
  /**
   * Volatile for the unlocked read in getConsoleLogDao.
   */
  private volatile ConsoleLogDao _consoleLogDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is independent of the console database's version 3. The strings after the delegate
    // are the identity hash, which is also written below, and a legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // printNo is the only key, and both flags are INTEGER NOT NULL, as onValidateSchema
        // requires.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `print_console_log_upload` (`printNo` TEXT NOT NULL, `isLogUploaded` INTEGER NOT NULL, `isCommandUploaded` INTEGER NOT NULL, PRIMARY KEY(`printNo`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must stay equal to the identity hash passed to RoomOpenHelper, or opening the file
        // reports a schema mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3ed28fcd8c46a0db7f9671d9d085232a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped before the callbacks learn of the destructive
        // migration.
        _db.execSQL("DROP TABLE IF EXISTS `print_console_log_upload`");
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
        // Set before the callbacks run, so they see an open database with a ready tracker.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of the table. Any difference from the live file, including nullability or
        // key position, fails validation and reports both descriptions.
        final HashMap<String, TableInfo.Column> _columnsPrintConsoleLogUpload = new HashMap<String, TableInfo.Column>(3);
        _columnsPrintConsoleLogUpload.put("printNo", new TableInfo.Column("printNo", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintConsoleLogUpload.put("isLogUploaded", new TableInfo.Column("isLogUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrintConsoleLogUpload.put("isCommandUploaded", new TableInfo.Column("isCommandUploaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrintConsoleLogUpload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrintConsoleLogUpload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrintConsoleLogUpload = new TableInfo("print_console_log_upload", _columnsPrintConsoleLogUpload, _foreignKeysPrintConsoleLogUpload, _indicesPrintConsoleLogUpload);
        final TableInfo _existingPrintConsoleLogUpload = TableInfo.read(_db, "print_console_log_upload");
        if (! _infoPrintConsoleLogUpload.equals(_existingPrintConsoleLogUpload)) {
          return new RoomOpenHelper.ValidationResult(false, "print_console_log_upload(com.brivitro.print.console.database.model.LogDataUploaded).\n"
                  + " Expected:\n" + _infoPrintConsoleLogUpload + "\n"
                  + " Found:\n" + _existingPrintConsoleLogUpload);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "3ed28fcd8c46a0db7f9671d9d085232a", "2464c736926d4bf1af0c9c6a4e4daf79");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only writes to this table notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "print_console_log_upload");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, because the delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction. The checkpoint and VACUUM follow in finally, after
      // the transaction has ended, because VACUUM cannot run inside one.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `print_console_log_upload`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConsoleLogDao getConsoleLogDao() {
    // Double-checked locking on this instance, so at most one DAO is created even when threads
    // race.
    if (_consoleLogDao != null) {
      return _consoleLogDao;
    } else {
      synchronized(this) {
        if(_consoleLogDao == null) {
          _consoleLogDao = new ConsoleLogDao_Impl(this);
        }
        return _consoleLogDao;
      }
    }
  }
}
