package com.brivitro.print.transmit.exception

import com.brivitro.print.transmit.bean.Sheet

/**
 * A failed sheet: id is the printer's MAC, code -1 for a lost link, else the printer's state
 * (-2 lid open, -3 no paper, -4 overheat, -5 low battery). RealPrint adds the job details.
 */
class PrintException(val id: String, val code: Int, val msg: String) : Exception(msg) {
    var identifier: String? = null
    var command: ByteArray? = null
    var name: String? = null
    var currentAnyTotalNum: Int = 0
    var currentAnySuccess: Int = 0
    var sheet: Sheet? = null
}
