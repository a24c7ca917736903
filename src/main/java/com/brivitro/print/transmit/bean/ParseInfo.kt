package com.brivitro.print.transmit.bean

/**
 * One data item being parsed: index counts from 1 within its parser's data; sheetList is set once
 * parsed.
 */
class ParseInfo(
    val id: String,
    val index: Int,
    val total: Int,
    val data: Any?,
    val sheetList: SheetList? = null
)
