package com.brivitro.print.transmit.bean.print

/**
 * The job ended, after its last sheet or its first failure.
 */
class PrintComplete(val id: String, val successNum: Int, val totalNum: Int)
