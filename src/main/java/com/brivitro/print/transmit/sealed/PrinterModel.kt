package com.brivitro.print.transmit.sealed

import com.brivitro.print.core.models.ImageType
import com.brivitro.print.core.models.TextFontParseType
import com.brivitro.print.core.models.TextInverseType

/**
 * Printer model where the maker's printers differ by model; told by a marker in the Bluetooth name.
 */
sealed class PrinterModel {
    object KMOf360 : PrinterModel()
    object KMOf300S : PrinterModel()
    object Other : PrinterModel()
}

fun parseModel(manufacturer: PrinterManufacturer, name: String?): PrinterModel = when {
    manufacturer != PrinterManufacturer.KM || name == null -> PrinterModel.Other
    name.contains("360") -> PrinterModel.KMOf360
    name.contains("300S") -> PrinterModel.KMOf300S
    else -> PrinterModel.Other
}

/**
 * Dots the page is moved up by; no maker or model known here needs a shift.
 */
fun parseOffsetY(manufacturer: PrinterManufacturer, pageHeight: Int, model: PrinterModel): Int = 0

/**
 * Highest y a model may be moved up to.
 */
fun parseTopY(manufacturer: PrinterManufacturer, model: PrinterModel): Int = 0

/**
 * Whether images are sent in slices.
 */
fun parseImageSlice(manufacturer: PrinterManufacturer): Boolean = false

/**
 * How text sizes become printer fonts; every printer known here takes the default.
 */
fun parseFontType(model: PrinterModel): TextFontParseType = TextFontParseType.Type1

/**
 * How inverse bands are drawn; every printer known here takes the default.
 */
fun parseInverseType(model: PrinterModel): TextInverseType = TextInverseType.Type1

/**
 * How images are sent; every printer known here takes the default.
 */
fun parseImageType(model: PrinterModel): ImageType = ImageType.EG
