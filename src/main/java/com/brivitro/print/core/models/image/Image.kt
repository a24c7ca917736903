package com.brivitro.print.core.models.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.ImageModel
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.QRCodeErrorCorrectionLevel
import com.brivitro.print.core.models.RotationAngle
import com.brivitro.print.core.models.SheetExtrasModel
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.utlis.rotate
import com.brivitro.print.core.models.utlis.toBitImage
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * Modules of a Code 128 symbol: start, data, check and stop; digits pack two to a symbol.
 */
fun code128Modules(code: String): Int {
    val symbols = if (code.isNotEmpty() && code.all { it in '0'..'9' }) (code.length + 1) / 2 + code.length % 2 else code.length
    return 11 * symbols + 35
}

/**
 * The widest module (dots) with which the Code 128 symbol of code fits in width, at least 1.
 */
fun barcodeWidth(code: String, width: Int): Int = max(1, width / code128Modules(code))

/** Bytes a QR version 1 to 10 holds at each level, byte mode. */
private val qrCapacity = mapOf(
    QRCodeErrorCorrectionLevel.Middle to intArrayOf(14, 26, 42, 62, 84, 106, 122, 152, 180, 213)
)

/**
 * The module size (dots, 1 to 32) with which the QR code of data fits in width. Past version 10
 * the version is estimated from the tenth's capacity.
 */
fun qrCodeWidth(data: String, width: Int, level: QRCodeErrorCorrectionLevel): Int {
    val bytes = data.toByteArray().size
    val capacity = qrCapacity.getValue(level)
    val index = capacity.indexOfFirst { it >= bytes }
    val version = if (index >= 0) index + 1 else min(40, ceil(bytes * 10.0 / capacity[9]).toInt())
    return (width / (17 + 4 * version)).coerceIn(1, 32)
}

/**
 * The text drawn into an image of its box (or of its one line), cut to the page; inverse text is
 * white on black.
 */
fun TextModel.toImage(pageWidth: Int, pageHeight: Int, sheetExtrasModel: SheetExtrasModel): BaseModel {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = font.size.toFloat()
        isFakeBoldText = bold
        isUnderlineText = underline
        letterSpacing = this@toImage.letterSpacing.toFloat() / font.size
        color = if (inverse) Color.WHITE else Color.BLACK
    }
    val measure = { s: String -> ceil(paint.measureText(s)).toInt() }
    val left = rect?.point?.x ?: point.x
    val top = rect?.point?.y ?: point.y
    val turned = rotation != RotationAngle.RotationAngle0
    val boxWidth = if (turned) measure(text) else rect?.width ?: measure(text)
    val boxHeight = if (turned) font.size else rect?.height ?: font.size
    val width = max(1, if (turned) boxWidth else min(boxWidth, pageWidth - left))
    val height = max(1, if (turned) boxHeight else min(boxHeight, pageHeight - top))
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(if (inverse) Color.BLACK else Color.WHITE)
    val lines = if (turned) listOf(Triple(left, top, text)) else layout(measure)
    lines.forEach { (x, y, line) ->
        canvas.drawText(line, (x - left).toFloat(), y - top - paint.ascent(), paint)
    }
    // RotationAngle turns counter-clockwise, rotate clockwise
    return ImageModel(Point(left, top), rotate(bitmap, 360 - rotation.angle).toBitImage(0, false))
}
