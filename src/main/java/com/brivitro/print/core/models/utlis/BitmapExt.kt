package com.brivitro.print.core.models.utlis

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import com.brivitro.print.core.models.BitImage

/**
 * The bitmap turned clockwise by degree.
 */
fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
    if (degree % 360 == 0) return bitmap
    val matrix = Matrix().apply { postRotate(degree.toFloat()) }
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * One bit a pixel: a dot prints where the grey is below threshold (128 when threshold is 0 or
 * less). With transparentWhite, pixels less than half opaque count as white.
 */
fun Bitmap.toBitImage(threshold: Int, transparentWhite: Boolean): BitImage {
    val limit = if (threshold > 0) threshold else 128
    val pixels = IntArray(width * height)
    getPixels(pixels, 0, width, 0, 0, width, height)
    val bytesPerRow = (width + 7) / 8
    val data = ByteArray(bytesPerRow * height)
    for (y in 0 until height) {
        for (x in 0 until width) {
            val pixel = pixels[y * width + x]
            if (transparentWhite && Color.alpha(pixel) < 128) continue
            val grey = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11 + 50) / 100
            if (grey < limit) {
                val index = y * bytesPerRow + x / 8
                data[index] = (data[index].toInt() or (0x80 shr (x % 8))).toByte()
            }
        }
    }
    return BitImage(width, height, data)
}
