package com.brivitro.print.core.models.cpcl

import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.TextFontSize
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Whether the printer can print this text in charset, that is, whether charset can encode every
 * character of it.
 */
fun String.isPrintableText(charset: Charset): Boolean = charset.newEncoder().canEncode(this)

/**
 * Printed width in dots: an ASCII character takes half the font size, any other the whole.
 */
fun textSize(text: CharSequence, font: TextFontSize): Int =
    text.sumOf { if (it.code < 128) font.size / 2 else font.size }

/**
 * Splits text into lines no wider than maxWidth, breaking at a line feed or before the character
 * that would pass it; each line holds at least one character.
 */
fun wrapText(text: String, maxWidth: Int, measure: (String) -> Int): List<String> {
    val lines = mutableListOf<String>()
    text.split('\n').forEach { paragraph ->
        var line = StringBuilder()
        paragraph.forEach { c ->
            if (line.isNotEmpty() && measure(line.toString() + c) > maxWidth) {
                lines += line.toString()
                line = StringBuilder()
            }
            line.append(c)
        }
        lines += line.toString()
    }
    return lines
}

/**
 * One CPCL page (a label) holding the models, pageWidth and pageHeight in dots.
 */
fun cpclPage(pageWidth: Int, pageHeight: Int, models: List<BaseModel>, charset: Charset): ByteArray {
    val out = ByteArrayOutputStream()
    out.write("! 0 200 200 $pageHeight 1\r\nPAGE-WIDTH $pageWidth\r\n".toByteArray(charset))
    models.forEach { out.write(it.toCpcl(charset)) }
    out.write("FORM\r\nPRINT\r\n".toByteArray(charset))
    return out.toByteArray()
}
