/*
 * Holds the status-query byte sequences that RealPrint writes before each job, chosen by
 * manufacturer; SPRT and AY printers get both, in order.
 */
package com.brivitro.print.transmit.bluetooth

object Command {
    //知益
    var zkPrintCallbackCommand = byteArrayOf(0x1D, 0x99.toByte(), 0x00, 0x00)
    //启锐
    var qrPrintCallbackCommand = byteArrayOf(0x10, 0x04, 0x05)
    //汉印
    val hmPrintCallbackCommand = byteArrayOf(0x1B, 0x68)
    //思普瑞特，爱源
    val sprtAndAyPrintCallbackCommand = byteArrayOf(0x10, 0x04, 0x02)
    val sprtAndAyPrintCallbackCommand2 = byteArrayOf(0x10, 0x04, 0x04)
}
