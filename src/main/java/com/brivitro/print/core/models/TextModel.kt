package com.brivitro.print.core.models

import com.brivitro.print.core.models.cpcl.textSize
import com.brivitro.print.core.models.cpcl.wrapText
import java.nio.charset.Charset
import kotlin.math.max

/**
 * Text at point, or laid out inside rect when it has one: wrapped to the box's width, cut to the
 * lines that fit its height and placed by alignmentNew. Rotated text is one line at point.
 */
class TextModel(
    point: Point,
    val text: String,
    val font: TextFontSize,
    val minFont: TextFontSize,
    val maxFont: TextFontSize,
    val scalingType: TextScalingType,
    val bold: Boolean,
    val inverse: Boolean,
    val underline: Boolean,
    var textInverseType: TextInverseType,
    val alignment: Alignment,
    val alignmentNew: AlignmentNew,
    val typesetting: Typesetting,
    val rotation: RotationAngle,
    var parseType: TextFontParseType,
    val rect: Rect?
) : BaseModel(point) {
    /** Extra dots between lines. */
    var lineHeight = 0
    /** Extra dots between characters (CPCL SETSP). */
    var letterSpacing = 0

    /**
     * The lines with their top-left corners, measured by measure.
     */
    fun layout(measure: (String) -> Int): List<Triple<Int, Int, String>> {
        val box = rect
        if (box == null || rotation != RotationAngle.RotationAngle0) return listOf(Triple(point.x, point.y, text))
        val step = font.size + lineHeight
        val lines = if (typesetting == Typesetting.Vertical) text.map { it.toString() } else wrapText(text, box.width, measure)
        val shown = lines.take(max(1, (box.height + lineHeight) / step))
        val total = shown.size * step - lineHeight
        // alignmentNew runs top row to bottom row, start to end in each row
        val dy = when (alignmentNew.ordinal / 3) {
            0 -> 0
            1 -> (box.height - total) / 2
            else -> box.height - total
        }
        return shown.mapIndexed { i, line ->
            val dx = when (alignmentNew.ordinal % 3) {
                0 -> 0
                1 -> (box.width - measure(line)) / 2
                else -> box.width - measure(line)
            }
            Triple(box.point.x + max(0, dx), box.point.y + max(0, dy) + i * step, line)
        }
    }

    /**
     * The CPCL font number and SETMAG factor for font.
     */
    fun fontCommand(): Pair<Int, Int> = when {
        font.size % 24 == 0 -> 24 to font.size / 24
        else -> 55 to font.size / 16
    }

    override fun toCpcl(charset: Charset): ByteArray {
        val (fontNumber, mag) = fontCommand()
        val command = if (rotation == RotationAngle.RotationAngle0) "TEXT" else "TEXT${rotation.angle}"
        val out = StringBuilder()
        if (mag > 1) out.append("SETMAG $mag $mag\r\n")
        if (bold) out.append("SETBOLD 1\r\n")
        if (underline) out.append("UNDERLINE ON\r\n")
        if (letterSpacing > 0) out.append("SETSP $letterSpacing\r\n")
        layout { textSize(it, font) + letterSpacing * it.length }.forEach { (x, y, line) ->
            out.append("$command $fontNumber 0 $x $y $line\r\n")
        }
        if (letterSpacing > 0) out.append("SETSP 0\r\n")
        if (underline) out.append("UNDERLINE OFF\r\n")
        if (bold) out.append("SETBOLD 0\r\n")
        if (mag > 1) out.append("SETMAG 0 0\r\n")
        return out.toString().toByteArray(charset)
    }
}
