package com.brivitro.print.transmit.callback

import com.brivitro.print.transmit.bean.print.PrintComplete
import com.brivitro.print.transmit.bean.print.PrintSend
import com.brivitro.print.transmit.bean.print.PrintSuccess
import com.brivitro.print.transmit.exception.PrintException

/**
 * A job's progress, on the main thread: start once, send and success per sheet, fail at most once
 * (the job stops there), complete last.
 */
interface PrintCallback {
    fun onPrintStart(id: String)

    fun onPrintSend(printSend: PrintSend)

    fun onPrintSuccess(printSuccess: PrintSuccess)

    fun onPrintFail(e: PrintException)

    fun onPrintComplete(printComplete: PrintComplete)
}
