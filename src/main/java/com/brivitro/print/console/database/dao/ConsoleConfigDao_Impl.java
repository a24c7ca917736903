/*
 * Implements ConsoleConfigDao; it only keeps its database, since the interface declares no
 * queries.
 */
package com.brivitro.print.console.database.dao;

import androidx.room.RoomDatabase;
import java.lang.SuppressWarnings;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConsoleConfigDao_Impl implements ConsoleConfigDao {
  private final RoomDatabase __db;

  public ConsoleConfigDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
