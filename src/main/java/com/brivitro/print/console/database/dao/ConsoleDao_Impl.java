/*
 * Implements ConsoleDao on a RoomDatabase. Each read binds its arguments into a pooled
 * RoomSQLiteQuery, runs it, maps rows with __entityConsoleTemplate, then closes the cursor and
 * releases the statement even when mapping throws. insertTemplates writes a whole list through one
 * reusable insertion adapter inside a single transaction. joinScript is the only column bound or
 * read as possibly null, and referenced is stored as 0 or 1.
 */
package com.brivitro.print.console.database.dao;

import android.database.Cursor;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.brivitro.print.console.database.model.ConsoleTemplate;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsoleDao_Impl implements ConsoleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ConsoleTemplate> __insertionAdapterOfConsoleTemplate;

  public ConsoleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused for every insert; for each template it binds the values into the
    // statement from createQuery.
    this.__insertionAdapterOfConsoleTemplate = new EntityInsertionAdapter<ConsoleTemplate>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the indexes bind uses, 1 for code through 8 for referenced.
        return "INSERT OR REPLACE INTO `print_console_template` (`code`,`title`,`url`,`version`,`content`,`joinScript`,`isvCode`,`referenced`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConsoleTemplate value) {
        stmt.bindString(1, value.getCode());
        stmt.bindString(2, value.getTitle());
        stmt.bindString(3, value.getUrl());
        stmt.bindLong(4, value.getVersion());
        stmt.bindString(5, value.getContent());
        // A null joinScript is bound as SQL NULL.
        if (value.getJoinScript() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getJoinScript());
        }
        stmt.bindString(7, value.getIsvCode());
        // SQLite has no boolean type, so true is stored as 1 and read back as non-zero.
        final int _tmp = value.getReferenced() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
  }

  @Override
  public void insertTemplates(final List<ConsoleTemplate> templates) {
    // Throws if called from inside a coroutine transaction, since this call blocks.
    __db.assertNotSuspendingTransaction();
    // If any template fails, endTransaction runs without setTransactionSuccessful, so none of the
    // list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfConsoleTemplate.insert(templates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ConsoleTemplate> getTemplates(final String isvCode) {
    final String _sql = "SELECT * FROM print_console_template WHERE isvCode = ?";
    // acquire takes a statement sized for one argument from Room's pool; release in finally gives
    // it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, isvCode);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No matching rows gives an empty list, never null.
      final List<ConsoleTemplate> _result = new ArrayList<ConsoleTemplate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityConsoleTemplate(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ConsoleTemplate getTemplate(final String isvCode, final String code) {
    final String _sql = "SELECT * FROM print_console_template WHERE isvCode = ? AND code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindString(1, isvCode);
    _statement.bindString(2, code);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ConsoleTemplate _result;
      // code is the primary key, so at most one row matches; none gives null.
      if(_cursor.moveToFirst()) {
        _result = __entityConsoleTemplate(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTemplateCount() {
    final String _sql = "SELECT COUNT(*) FROM print_console_template";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields a row even on an empty table, so the count is 0 there rather than from the
      // fallback.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks columns up by name on every row, so the SELECT * column order doesn't matter; a missing
  // column throws.
  private ConsoleTemplate __entityConsoleTemplate(Cursor _cursor) {
    final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
    final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
    final int _cursorIndexOfJoinScript = CursorUtil.getColumnIndexOrThrow(_cursor, "joinScript");
    final int _cursorIndexOfIsvCode = CursorUtil.getColumnIndexOrThrow(_cursor, "isvCode");
    final int _cursorIndexOfReferenced = CursorUtil.getColumnIndexOrThrow(_cursor, "referenced");
    final String _tmpJoinScript;
    if (_cursor.isNull(_cursorIndexOfJoinScript)) {
      _tmpJoinScript = null;
    } else {
      _tmpJoinScript = _cursor.getString(_cursorIndexOfJoinScript);
    }
    // Arguments follow ConsoleTemplate's constructor order: code, title, url, version, content,
    // joinScript, isvCode, referenced.
    return new ConsoleTemplate(_cursor.getString(_cursorIndexOfCode), _cursor.getString(_cursorIndexOfTitle),
        _cursor.getString(_cursorIndexOfUrl), _cursor.getInt(_cursorIndexOfVersion),
        _cursor.getString(_cursorIndexOfContent), _tmpJoinScript, _cursor.getString(_cursorIndexOfIsvCode),
        _cursor.getInt(_cursorIndexOfReferenced) != 0);
  }
}
