package com.brivitro.print.transmit.sealed

/**
 * Stage of one sheet's job in RealPrint.
 */
sealed class PrintStatus {
    object Start : PrintStatus()
    object Printing : PrintStatus()
    object End : PrintStatus()
}
