/*
 * Separate Room database for the per-print-number upload flags, reached through ConsoleLogDao.
 */
package com.brivitro.print.console.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brivitro.print.console.database.dao.ConsoleLogDao
import com.brivitro.print.console.database.model.LogDataUploaded

@Database(entities = [LogDataUploaded::class], version = 1, exportSchema = false)
abstract class ConsoleLogDatabase : RoomDatabase() {
    abstract fun getConsoleLogDao(): ConsoleLogDao
}
