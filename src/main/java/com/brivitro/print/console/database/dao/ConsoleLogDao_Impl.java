/*
 * Implements ConsoleLogDao; it only keeps its database, since the interface declares no queries.
 */
package com.brivitro.print.console.database.dao;

import androidx.room.RoomDatabase;
import java.lang.SuppressWarnings;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsoleLogDao_Impl implements ConsoleLogDao {
  private final RoomDatabase __db;

  public ConsoleLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
