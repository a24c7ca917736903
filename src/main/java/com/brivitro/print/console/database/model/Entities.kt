package com.brivitro.print.console.database.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An ISV code the console holds templates for. */
@Entity(tableName = "print_console_isv")
data class IsvCode(@PrimaryKey val isvCode: String)

/** The ISV code in use. */
@Entity(tableName = "print_console_isv_current")
data class CurrentIsvCode(@PrimaryKey val isvCode: String)

/**
 * A print template: content is its JSON (page size in mm, elements, watermark); joinScript, when
 * there is one, turns a bill's JSON into the JSON the elements bind to.
 */
@Entity(tableName = "print_console_template")
data class ConsoleTemplate(
    @PrimaryKey val code: String,
    val title: String,
    val url: String,
    val version: Int,
    val content: String,
    val joinScript: String?,
    val isvCode: String,
    val referenced: Boolean
)

/** Per ISV code: whether logs are uploaded, and the fonts text images are drawn with. */
@Entity(tableName = "print_console_config")
data class ConsoleConfig(
    @PrimaryKey val isvCode: String,
    val openUpload: Boolean,
    val fontAddress: String?,
    val boldFontAddress: String?
)

/** Per print number: whether its log and its command were uploaded. */
@Entity(tableName = "print_console_log_upload")
data class LogDataUploaded(
    @PrimaryKey val printNo: String,
    val isLogUploaded: Boolean,
    val isCommandUploaded: Boolean
)
