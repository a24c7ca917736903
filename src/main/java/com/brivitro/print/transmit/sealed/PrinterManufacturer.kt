package com.brivitro.print.transmit.sealed

/**
 * Printer maker, told by a marker in the Bluetooth name. The order of the list is the order of the
 * checks: QR first, and SPRT before RT, whose marker it holds.
 */
sealed class PrinterManufacturer(vararg val markers: String) {
    object QR : PrinterManufacturer("QR")
    object ZK : PrinterManufacturer("ZK", "ZTO", "XT")
    object HM : PrinterManufacturer("HM")
    object JQ : PrinterManufacturer("JLP")
    object SPRT : PrinterManufacturer("SPRT")
    object AY : PrinterManufacturer("AY")
    object KM : PrinterManufacturer("KM")
    object YN : PrinterManufacturer("YN")
    object GP : PrinterManufacturer("GP")
    object RT : PrinterManufacturer("RT")
    object Unknown : PrinterManufacturer()
}

fun parseManufacturer(name: String?): PrinterManufacturer = listOf(
    PrinterManufacturer.QR, PrinterManufacturer.ZK, PrinterManufacturer.HM, PrinterManufacturer.JQ,
    PrinterManufacturer.SPRT, PrinterManufacturer.AY, PrinterManufacturer.KM, PrinterManufacturer.YN,
    PrinterManufacturer.GP, PrinterManufacturer.RT
).firstOrNull { maker -> name != null && maker.markers.any { name.contains(it) } } ?: PrinterManufacturer.Unknown
