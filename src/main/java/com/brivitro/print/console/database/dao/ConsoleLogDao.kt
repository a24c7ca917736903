package com.brivitro.print.console.database.dao

import androidx.room.Dao

/**
 * Access to print_console_log_upload; no job reads or writes it yet.
 */
@Dao
interface ConsoleLogDao
