package com.brivitro.print.console.model

/**
 * One bill to print: data is its JSON, identifier names it in the print results.
 */
data class ConsoleData(val data: String, val identifier: String, val extra: Any?)
