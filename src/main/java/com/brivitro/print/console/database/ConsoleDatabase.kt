/*
 * Room database holding ISV codes, the current ISV code, templates and per-ISV config, with one
 * DAO for templates and one for config.
 */
package com.brivitro.print.console.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.brivitro.print.console.database.dao.ConsoleConfigDao
import com.brivitro.print.console.database.dao.ConsoleDao
import com.brivitro.print.console.database.model.ConsoleConfig
import com.brivitro.print.console.database.model.ConsoleTemplate
import com.brivitro.print.console.database.model.CurrentIsvCode
import com.brivitro.print.console.database.model.IsvCode

/**
 * Any change to these entities requires raising version, and opening an older database then needs
 * a migration.
 */
@Database(
    entities = [IsvCode::class, CurrentIsvCode::class, ConsoleTemplate::class, ConsoleConfig::class],
    version = 3,
    exportSchema = false
)
abstract class ConsoleDatabase : RoomDatabase() {
    abstract fun getConsoleDao(): ConsoleDao

    abstract fun getConsoleConfigDao(): ConsoleConfigDao
}
