package com.brivitro.print.core.models

import java.nio.charset.Charset

/**
 * One thing drawn on a sheet, at point (in dots), and its CPCL command.
 */
abstract class BaseModel(val point: Point) {
    abstract fun toCpcl(charset: Charset): ByteArray
}

class LineModel(point: Point, val endPoint: Point, val lineWidth: Int) : BaseModel(point) {
    override fun toCpcl(charset: Charset) =
        "LINE ${point.x} ${point.y} ${endPoint.x} ${endPoint.y} $lineWidth\r\n".toByteArray(charset)
}

/**
 * inverse tells that the box is filled black; the InverseModel that follows it does the filling.
 */
class BoxModel(point: Point, val endPoint: Point, val lineWidth: Int, val inverse: Boolean) : BaseModel(point) {
    override fun toCpcl(charset: Charset) =
        "BOX ${point.x} ${point.y} ${endPoint.x} ${endPoint.y} $lineWidth\r\n".toByteArray(charset)
}
