package com.brivitro.print.transmit.bean

/**
 * One sheet of a job: currentAnyIndex counts from 1 over all sheets of the job, currentAnyTotalNum
 * is their number.
 */
class PrintDataInfo(
    val identifier: String,
    val data: PrintData,
    val currentAnyIndex: Int,
    val currentAnyTotalNum: Int
)

/**
 * A sheet and the bytes that print it on the job's printer.
 */
class PrintData(val sheet: Sheet, val command: ByteArray)
