package com.brivitro.print.core.models.utlis

import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.TextInverseType
import java.nio.charset.Charset

/**
 * Turns white to black and black to white between point and endPoint; model is the text it covers,
 * if any.
 */
class InverseModel(point: Point, val endPoint: Point, val model: BaseModel? = null) : BaseModel(point) {
    var textInverseType = TextInverseType.Type1

    override fun toCpcl(charset: Charset): ByteArray {
        val height = endPoint.y - point.y
        return "INVERSE-LINE ${point.x} ${point.y} ${endPoint.x} ${point.y} $height\r\n".toByteArray(charset)
    }
}
