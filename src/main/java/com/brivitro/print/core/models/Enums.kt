package com.brivitro.print.core.models

/**
 * Counter-clockwise turn, as the CPCL TEXT90 / TEXT180 / TEXT270 commands turn text.
 */
enum class RotationAngle(val angle: Int) {
    RotationAngle0(0), RotationAngle90(90), RotationAngle180(180), RotationAngle270(270)
}

enum class Alignment { Left, Center, Right }

enum class AlignmentNew {
    TopStart, TopCenter, TopEnd, CenterStart, CenterCenter, CenterEnd, BottomStart, BottomCenter, BottomEnd
}

enum class Typesetting { Horizontal, Vertical }

/**
 * Type0: the font keeps its size and long text wraps inside the text box.
 */
enum class TextScalingType { Type0 }

/**
 * How a font size becomes a CPCL font: Type1 scales font 55 (16 dots) or 24 (24 dots) with SETMAG.
 */
enum class TextFontParseType { Type1 }

/**
 * How an inverse band is drawn: Type1 from its top edge with the band's height as line width.
 */
enum class TextInverseType { Type1 }

enum class TextFontSize(val size: Int) {
    Size16(16), Size24(24), Size32(32), Size48(48), Size64(64), Size72(72);

    companion object {
        /**
         * The largest size not above the given dots, at least Size16.
         */
        fun create(size: Int): TextFontSize = values().lastOrNull { it.size <= size } ?: Size16
    }
}

enum class OneBarcodeType(val command: String) { Code128("128") }

/**
 * The CPCL ratio field of a one-dimensional barcode.
 */
enum class BarcodeWidthToNarrowRatio(val command: Int) { Ratio25(2) }

enum class QRCodeErrorCorrectionLevel(val command: String) { Middle("M") }

/**
 * EG sends the dots as hex text.
 */
enum class ImageType { EG }
