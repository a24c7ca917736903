package com.brivitro.print.transmit.callback.internal

import com.brivitro.print.transmit.exception.PrintException

/**
 * Outcome of parsing a printer's status reply; again asks for the next query.
 */
interface CheckStatusCallback {
    fun onStatusSuccess(id: String)

    fun onStatusFail(e: PrintException)

    fun onStatusAgain(id: String)
}
