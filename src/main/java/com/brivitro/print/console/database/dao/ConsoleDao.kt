/*
 * Room queries over print_console_template: by ISV code, by ISV code and template code, a row
 * count, and a batch insert.
 */
package com.brivitro.print.console.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.brivitro.print.console.database.model.ConsoleTemplate

@Dao
interface ConsoleDao {
    @Query("SELECT * FROM print_console_template WHERE isvCode = :isvCode")
    fun getTemplates(isvCode: String): List<ConsoleTemplate>

    @Query("SELECT * FROM print_console_template WHERE isvCode = :isvCode AND code = :code")
    fun getTemplate(isvCode: String, code: String): ConsoleTemplate?

    @Query("SELECT COUNT(*) FROM print_console_template")
    fun getTemplateCount(): Int

    /**
     * code is the primary key, so a template with a stored code replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplates(templates: List<ConsoleTemplate>)
}
