package com.brivitro.print.transmit.bean

import com.brivitro.print.core.models.TextFontSize

/**
 * A text about to be printed, for the caller to decide whether it goes as an image.
 */
class TextToImageBean(
    val pageWidth: Int,
    val pageHeight: Int,
    val text: String,
    val font: TextFontSize,
    val charsetName: String,
    val deviceInfo: DeviceInfo
)
