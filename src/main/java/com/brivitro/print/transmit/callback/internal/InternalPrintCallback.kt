/*
 * Each sheet's start and success carry the printer id with its PrintDataInfo, while a failure
 * carries only the PrintException, which holds the id itself.
 */
package com.brivitro.print.transmit.callback.internal

import com.brivitro.print.transmit.bean.PrintDataInfo
import com.brivitro.print.transmit.exception.PrintException

/**
 * What RealPrint tells Print about one sheet.
 */
internal interface InternalPrintCallback {
    fun onInternalPrintStart(id: String, printDataInfo: PrintDataInfo)

    fun onInternalPrintSuccess(id: String, printDataInfo: PrintDataInfo)

    fun onInternalPrintFail(e: PrintException)
}
