package com.brivitro.print.transmit.bean.print

/**
 * A sheet was sent; successNum counts the job's sheets sent so far.
 */
class PrintSuccess(val id: String, val identifier: String, val successNum: Int, val currentAnyTotalNum: Int)
