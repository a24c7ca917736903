package com.brivitro.print.core.models

import android.util.LruCache
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import kotlin.math.min

/**
 * A one-bit image: rows of (width + 7) / 8 bytes, the leftmost dot in the highest bit, 1 prints.
 */
class BitImage(val width: Int, val height: Int, val data: ByteArray) {
    val bytesPerRow get() = (width + 7) / 8

    fun isBlankRow(row: Int) = (0 until bytesPerRow).all { data[row * bytesPerRow + it] == 0.toByte() }

    fun rows(from: Int, to: Int): ByteArray = data.copyOfRange(from * bytesPerRow, to * bytesPerRow)
}

private val bitImageCache = LruCache<String, BitImage>(32)

/**
 * The image made under key before, or the one block makes now.
 */
fun getCacheBitmap(key: String, block: () -> BitImage): BitImage =
    bitImageCache.get(key) ?: block().also { bitImageCache.put(key, it) }

/**
 * An image at point. With sliceLine above 0 it is sent in bands of at most sliceLine rows, and runs
 * of at least sliceWhiteSize blank rows are left out.
 */
class ImageModel(point: Point, val image: BitImage) : BaseModel(point) {
    var imageType = ImageType.EG
    var sliceLine = 0
    var sliceWhiteSize = 0

    private fun bands(): List<Pair<Int, Int>> {
        if (sliceLine <= 0) return listOf(0 to image.height)
        val bands = mutableListOf<Pair<Int, Int>>()
        var row = 0
        while (row < image.height) {
            var white = 0
            while (row + white < image.height && image.isBlankRow(row + white)) white++
            if (white > 0 && (white >= sliceWhiteSize || row + white == image.height)) {
                row += white
                continue
            }
            val end = min(image.height, row + sliceLine)
            bands += row to end
            row = end
        }
        return bands
    }

    override fun toCpcl(charset: Charset): ByteArray {
        val out = ByteArrayOutputStream()
        bands().forEach { (from, to) ->
            val rows = image.rows(from, to)
            out.write("${imageType.name} ${image.bytesPerRow} ${to - from} ${point.x} ${point.y + from} ".toByteArray(charset))
            out.write(rows.joinToString("") { "%02X".format(it) }.toByteArray(charset))
            out.write("\r\n".toByteArray(charset))
        }
        return out.toByteArray()
    }
}
