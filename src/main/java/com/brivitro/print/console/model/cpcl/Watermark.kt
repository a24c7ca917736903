/*
 * Holds one watermark's text, style, rotation, row and column layout, and a position that stays
 * mutable after creation.
 */
package com.brivitro.print.console.model.cpcl

data class Watermark(
    /**
     * true:显示 false:隐藏
     */
    val active: Boolean,
    val color: String,
    val column: Int,
    val fontSize: Int,
    val interval: Int,
    val opacity: Double,
    val rotate: Int,
    val rowTotal: Int,
    val rows: Int,
    val text: String,
    var x: Double,
    var y: Double
)
