package com.brivitro.print.transmit.bean.print

/**
 * A sheet's status check passed and its data is being sent.
 */
class PrintSend(val id: String, val identifier: String, val currentAnyIndex: Int, val currentAnyTotalNum: Int)
