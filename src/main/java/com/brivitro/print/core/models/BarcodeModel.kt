package com.brivitro.print.core.models

import com.brivitro.print.core.models.image.code128Modules
import java.nio.charset.Charset
import kotlin.math.max

/**
 * A one-dimensional barcode in a width x height box at point; narrowWidth is the dots of one
 * module. A vertical one (VB) starts at the box's bottom-left corner and runs upward.
 */
class BarcodeModel(
    point: Point,
    val code: String,
    val type: OneBarcodeType,
    val ratio: BarcodeWidthToNarrowRatio,
    val width: Int,
    val height: Int,
    val narrowWidth: Int,
    val alignmentNew: AlignmentNew,
    val typesetting: Typesetting
) : BaseModel(point) {
    override fun toCpcl(charset: Charset): ByteArray {
        // Centred along its length in the box
        val shift = if (alignmentNew.ordinal % 3 == 1) max(0, (width - code128Modules(code) * narrowWidth) / 2) else 0
        val vertical = typesetting == Typesetting.Vertical
        val x = if (vertical) point.x else point.x + shift
        val y = if (vertical) point.y - shift else point.y
        val command = if (vertical) "VB" else "B"
        return "$command ${type.command} $narrowWidth ${ratio.command} $height $x $y $code\r\n".toByteArray(charset)
    }
}

/**
 * A QR code at point; unitWidth is the dots of one module.
 */
class QRCodeModel(
    point: Point,
    val data: String,
    val level: QRCodeErrorCorrectionLevel,
    val typesetting: Typesetting,
    val unitWidth: Int
) : BaseModel(point) {
    override fun toCpcl(charset: Charset): ByteArray {
        val command = if (typesetting == Typesetting.Vertical) "VB" else "B"
        return ("$command QR ${point.x} ${point.y} M 2 U $unitWidth\r\n" +
                "${level.command}A,$data\r\nENDQR\r\n").toByteArray(charset)
    }
}
