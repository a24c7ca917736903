/*
 * Converts one PrintElement from a layout description into the core printer models that draw it:
 * text, image, line, box, barcode or QR code, chosen by printElementType. toBaseModel is the entry
 * point. The private helpers turn the element's coordinates, font size, flex-style alignment
 * strings and rotation degrees into core model values, and Bitmap.new scales downloaded images
 * before they are rotated and converted. Every branch returns a list, so one element can produce a
 * model followed by an InverseModel overlay. Unknown types and blank content give an empty list,
 * and the text branch may shrink the element's own width.
 */
package com.brivitro.print.console.model.cpcl

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.Glide
import com.brivitro.print.console.PrintConsole
import com.brivitro.print.core.ext.getApplication
import com.brivitro.print.core.models.Alignment
import com.brivitro.print.core.models.AlignmentNew
import com.brivitro.print.core.models.BarcodeModel
import com.brivitro.print.core.models.BarcodeWidthToNarrowRatio
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.BoxModel
import com.brivitro.print.core.models.ImageModel
import com.brivitro.print.core.models.LineModel
import com.brivitro.print.core.models.OneBarcodeType
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.QRCodeErrorCorrectionLevel
import com.brivitro.print.core.models.QRCodeModel
import com.brivitro.print.core.models.Rect
import com.brivitro.print.core.models.RotationAngle
import com.brivitro.print.core.models.TextFontParseType
import com.brivitro.print.core.models.TextFontSize
import com.brivitro.print.core.models.TextInverseType
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.TextScalingType
import com.brivitro.print.core.models.Typesetting
import com.brivitro.print.core.models.cpcl.textSize
import com.brivitro.print.core.models.getCacheBitmap
import com.brivitro.print.core.models.image.barcodeWidth
import com.brivitro.print.core.models.image.qrCodeWidth
import com.brivitro.print.core.models.utlis.InverseModel
import com.brivitro.print.core.models.utlis.rotate
import com.brivitro.print.core.models.utlis.toBitImage
import kotlin.math.roundToInt

/**
 * Returns the models for this element, or an empty list when there is nothing to draw. Types
 * "1-1"/"1-2" are horizontal/vertical text, "3" is an image, "2-1"/"2-2"/"2-3" are a horizontal
 * line, a vertical line and a box, "4-1"/"4-2" are horizontal/vertical Code128 barcodes and "4-3"
 * is a QR code.
 */
fun PrintElement.toBaseModel(pageWidth: Int, pageHeight: Int): List<BaseModel> {
    // A null type becomes an empty string, so it falls through to the else branch and yields no
    // models.
    when (printElementType.orEmpty()) {
        "1-1", "1-2" -> {
            if (data.isBlank()) return emptyList()
            val rotate = toRotation()
            // The right edge includes the console's end padding and is compared with pageWidth *
            // 8; e.g. x 500, width 120, paddingEnd 8 and pageWidth 75 give 628 against 600, so
            // width drops by 28 to 92.
            val right = x + width + PrintConsole.getInstance().paddingEnd
            val exceed = (right - pageWidth.toDouble() * 8)
            // Only unrotated text is trimmed, and the trim writes back into this element's width.
            if (exceed > 0 && rotate == RotationAngle.RotationAngle0) {
                width -= exceed
            }
            val textFontSize = toFontSize()
            var textWidth = width.toInt()
            var textHeight = height.toInt()
            // Spacing uses the same /10*8 scaling as the font size; lineHeight 40 with fontSize 30
            // gives (10/10)*8 = 8.
            val lineSpace = (((lineHeight - fontSize) / 10) * 8).roundToInt()
            val charSpace = (((letterSpacing / 10) * 8).roundToInt())
            // The count of whole character widths the letter spacing covers; twice that many
            // spaces pad only the measuring copy, never the printed data.
            val spaceNumber = (charSpace / textFontSize.size)
            val stringBuilder = StringBuilder(data)
            if (spaceNumber > 0) {
                repeat(spaceNumber * 2) {
                    stringBuilder.append(" ")
                }
            }
            // A box narrower than one character plus its spacing is widened to the measured width
            // of the padded text.
            if (width.toInt() < (textFontSize.size + charSpace)) {
                textWidth = textSize(stringBuilder, textFontSize)
            }
            // Height is raised to at least one line, which is the font size plus the line spacing.
            if (height.toInt() < (textFontSize.size + lineSpace)) {
                textHeight = textFontSize.size + lineSpace
            }
            // Inverse rendering is chosen only when filter exactly equals this label.
            val inverse = filter == "黑底白字"

            val textModel = TextModel(
                toStartPoint(),
                data,
                textFontSize,
                TextFontSize.Size16,
                TextFontSize.Size72,
                TextScalingType.Type0,
                fontWeight != "normal",
                inverse,
                false,
                TextInverseType.Type1,
                toAlignment(),
                toAlignmentNew(),
                if (printElementType.orEmpty() == "1-1") Typesetting.Horizontal else Typesetting.Vertical,
                rotate,
                TextFontParseType.Type1,
                if (textWidth > 0 && textHeight > 0) Rect(x.toInt(), y.toInt(), textWidth, textHeight) else null,
            ).apply {
                // Both values are already in printer units, as computed above.
                this.lineHeight = lineSpace
                this.letterSpacing = charSpace
            }

            return mutableListOf<BaseModel>().apply {
                add(textModel)
                // The overlay spans from the start point by the computed text width and height,
                // and it follows the text model in the list.
                if (inverse) {
                    InverseModel(
                        toStartPoint(),
                        Point(x.toInt() + textWidth, y.toInt() + textHeight),
                        textModel
                    ).apply {
                        add(this)
                    }
                }
            }
        }

        "3" -> {
            // An empty or blank image source gives no models.
            if (srcImg.isBlank())return emptyList()
            try {
                // The rewritten URL is used both in the cache key and for the download.
                if (this.srcImg.startsWith("http://")) {
                    srcImg = srcImg.replaceFirst("http://", "https://")
                }
                // The cache key joins the URL with the integer width and height, so each size of
                // the same image has its own entry.
                return listOf(ImageModel(toStartPoint(), getCacheBitmap(srcImg + width.toInt() + height.toInt()) {
                    val target = Glide.with(getApplication())
                        .asBitmap()
                        .load(srcImg)
                        .submit()
                    // get() blocks the calling thread until Glide finishes loading the bitmap.
                    val bitmap = target.get()
                    // The bitmap is stretched to the element's size first and then rotated by the
                    // element's raw rotate value.
                    val rotation = rotate(bitmap.new(width.toInt(), height.toInt()), rotate)
                    // The second argument is false only when the whole URL ends in a jpg or jpeg
                    // style extension, in any letter case; a trailing query string makes it true.
                    rotation.toBitImage(0, !".*\\.[jJ][pP][eE]?[gG]".toRegex().matches(srcImg))
                        // The downloaded bitmap is no longer needed once copied.
                        .also { Glide.with(getApplication()).clear(target) }
                }))
            } catch (e: Exception) {
                // Any failure during download, scaling or conversion drops the image and returns
                // no models.
                return emptyList()
            }
        }

        "2-1" -> {
            // Runs from the start point to x + width at the same y, drawn lineWidth thick.
            return listOf(
                LineModel(
                    toStartPoint(),
                    Point(x.toInt() + width.toInt(), y.toInt()),
                    lineWidth.toInt()
                )
            )
        }

        "2-2" -> {
            // Runs from the start point down to y + height at the same x.
            return listOf(
                LineModel(
                    toStartPoint(),
                    Point(x.toInt(), y.toInt() + height.toInt()),
                    lineWidth.toInt()
                )
            )
        }

        "2-3" -> {
            return mutableListOf<BaseModel>().apply {
                // Only the exact string "#000" matches, so "#000000" is not treated as inverse.
                val rectInverse = bg == "#000"
                add(
                    BoxModel(
                        toStartPoint(),
                        Point((x + width).toInt(), (y + height).toInt()),
                        lineWidth.toInt(),
                        rectInverse
                    )
                )
                // The overlay covers the same rectangle as the box and is given no target model.
                if (rectInverse) {
                    add(
                        InverseModel(
                            toStartPoint(),
                            Point((x + width).toInt(), (y + height).toInt())
                        )
                    )
                }
            }
        }

        "4-1", "4-2" -> {
            if (data.isBlank()) return emptyList()
            // Spaces are stripped before both encoding and width calculation.
            val code = data.replace(" ", "")
            var barcodeWidth = width.toInt()
            // Showing the code text reserves 20 units under the bars; e.g. height 80 leaves 60.
            var barcodeHeight = if (codeTextShow) (height.toInt() - 20) else height.toInt()
            var recalculateWidth = barcodeWidth(code, width.toInt())
            var startPoint = toStartPoint()
            // For vertical barcodes, height and width swap roles and the start moves to the
            // bottom-left corner (x, y + height).
            if (printElementType.orEmpty() == "4-2") {
                barcodeWidth = height.toInt()
                barcodeHeight = if (codeTextShow) (width.toInt() - 20) else width.toInt()
                recalculateWidth = barcodeWidth(code, height.toInt())
                startPoint = Point(x.toInt(), (y + height).toInt())
            }

            return mutableListOf<BaseModel>().apply {
                BarcodeModel(
                    startPoint,
                    code,
                    OneBarcodeType.Code128,
                    BarcodeWidthToNarrowRatio.Ratio25,
                    barcodeWidth,
                    barcodeHeight,
                    recalculateWidth,
                    AlignmentNew.CenterCenter,
                    if (printElementType.orEmpty() == "4-1") Typesetting.Horizontal else Typesetting.Vertical
                ).apply {
                    add(this)
                }
            }
        }

        "4-3" -> {
            // Blank data gives no models, and the same Middle level is used for sizing and for the
            // model.
            if (data.isBlank()) return emptyList()
            return listOf(
                QRCodeModel(
                    toStartPoint(),
                    data,
                    QRCodeErrorCorrectionLevel.Middle,
                    Typesetting.Horizontal,
                    qrCodeWidth(data, width.toInt(), QRCodeErrorCorrectionLevel.Middle)
                )
            )
        }

        else -> return emptyList()
    }

}
/**
 * toInt truncates fractional coordinates toward zero.
 */
private fun PrintElement.toStartPoint() = Point(x.toInt(), y.toInt())

/**
 * Scales to exactly the requested size without keeping the aspect ratio; e.g. 200x100 to 100x100
 * uses scales of 0.5 and 1.0, with filtering on.
 */
fun Bitmap.new(newWidth: Int, newHeight: Int): Bitmap {
    val scaleWidth = newWidth.toFloat() / width
    val scaleHeight = newHeight.toFloat() / height
    val matrix: Matrix = Matrix().apply {
        postScale(scaleWidth, scaleHeight)
    }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}

/**
 * The font size is scaled by 0.8 and rounded; e.g. 30 becomes 24 before TextFontSize.create.
 */
fun PrintElement.toFontSize(): TextFontSize {
    return TextFontSize.create((fontSize.toDouble() / 10 * 8).roundToInt())
}

/**
 * Unknown or missing justifyContent values default to Left.
 */
private fun PrintElement.toAlignment() = when (justifyContent) {
    "flex-start" -> Alignment.Left
    "center" -> Alignment.Center
    "flex-end" -> Alignment.Right
    else -> Alignment.Left
}

/**
 * alignItems picks the row and justifyContent picks the column. An unknown alignItems behaves like
 * flex-start, and an unknown justifyContent picks the start column.
 */
private fun PrintElement.toAlignmentNew() = when (alignItems) {
    "flex-start" -> {
        when (justifyContent) {
            "flex-start" -> AlignmentNew.TopStart
            "center" -> AlignmentNew.TopCenter
            "flex-end" -> AlignmentNew.TopEnd
            else -> AlignmentNew.TopStart
        }
    }
    "center" -> {
        when (justifyContent) {
            "flex-start" -> AlignmentNew.CenterStart
            "center" -> AlignmentNew.CenterCenter
            "flex-end" -> AlignmentNew.CenterEnd
            else -> AlignmentNew.CenterStart
        }
    }
    "flex-end" -> {
        when (justifyContent) {
            "flex-start" -> AlignmentNew.BottomStart
            "center" -> AlignmentNew.BottomCenter
            "flex-end" -> AlignmentNew.BottomEnd
            else -> AlignmentNew.BottomStart
        }
    }
    else -> {
        when (justifyContent) {
            "flex-start" -> AlignmentNew.TopStart
            "center" -> AlignmentNew.TopCenter
            "flex-end" -> AlignmentNew.TopEnd
            else -> AlignmentNew.TopStart
        }
    }
}

/**
 * Positive 90 and 270 map to swapped enum directions, and negative angles map to their positive
 * equivalents (-90 like 270, -270 like 90). Any other value, such as 45, maps to no rotation.
 */
private fun PrintElement.toRotation() = when (rotate) {
    0 -> RotationAngle.RotationAngle0
    90 -> RotationAngle.RotationAngle270
    180 -> RotationAngle.RotationAngle180
    270 -> RotationAngle.RotationAngle90
    -90 -> RotationAngle.RotationAngle90
    -180 -> RotationAngle.RotationAngle180
    -270 -> RotationAngle.RotationAngle270
    else -> RotationAngle.RotationAngle0
}
