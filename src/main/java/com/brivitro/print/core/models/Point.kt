package com.brivitro.print.core.models

data class Point(var x: Int, var y: Int)

/**
 * A box by its top-left corner and size, in dots.
 */
class Rect(x: Int, y: Int, var width: Int, var height: Int) {
    val point = Point(x, y)
}
