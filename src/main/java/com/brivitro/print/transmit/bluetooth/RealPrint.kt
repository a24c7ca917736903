/*
 * Runs one print job on one Bluetooth printer as a small state machine. It sends a status query
 * first, then the job data, then reports one result. Each write reply arrives in onWriteSuccess or
 * onWriteFail. The status field decides whether that reply is parsed as printer status or taken as
 * the end of the data write. Parsing is delegated to checkStatusCallback, which answers through
 * onStatusSuccess, onStatusFail or onStatusAgain. Success and failure are posted to the main
 * looper, and then remove is called with the device id.
 */
package com.brivitro.print.transmit.bluetooth

import android.os.Handler
import android.os.Looper
import com.brivitro.bluetooth.callback.WriteCallback
import com.brivitro.bluetooth.entity.WriteSuccessInfo
import com.brivitro.bluetooth.exception.WriteException
import com.brivitro.bluetooth.ext.bluetoothWrite
import com.brivitro.bluetooth.ext.remove
import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.bean.PrintDataInfo
import com.brivitro.print.transmit.callback.internal.CheckStatusCallback
import com.brivitro.print.transmit.callback.internal.InternalPrintCallback
import com.brivitro.print.transmit.exception.PrintException
import com.brivitro.print.transmit.ext.checkStatusCallback
import com.brivitro.print.transmit.sealed.PrintStatus
import com.brivitro.print.transmit.sealed.PrinterManufacturer
import com.brivitro.print.transmit.sealed.PrinterModel

internal class RealPrint(
    private val deviceInfo: DeviceInfo,
    private val printDataInfo: PrintDataInfo,
    private val printTimeout: Long,
    private val callback: InternalPrintCallback
) : WriteCallback, CheckStatusCallback {
    /**
     * Starts at 0 and is raised by onStatusAgain. It is passed to checkStatusCallback so that
     * SPRT/AY replies are parsed for the query that was actually sent.
     */
    private var times = 0
    /**
     * The status moves only forward: Start until the status check passes, Printing while the data
     * write is pending, End once a result has been posted.
     */
    private var status: PrintStatus = PrintStatus.Start
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * Constructing the object starts the job. This block must stay below the fields, because
     * initializers run in order and checkStatus can reach code that reads status.
     */
    init {
        checkStatus(times)
    }

    /**
     * The parameter shadows the field, and only the SPRT/AY branch reads it. Models with no query
     * call onStatusSuccess directly, so printing starts inside the constructor.
     */
    private fun checkStatus(times: Int) {
        with(deviceInfo) {
            when (manufacturer) {
                PrinterManufacturer.ZK, PrinterManufacturer.JQ, PrinterManufacturer.GP, PrinterManufacturer.RT -> bluetoothWrite(
                    id, Command.zkPrintCallbackCommand, this@RealPrint
                )
                PrinterManufacturer.HM -> bluetoothWrite(
                    id,
                    Command.hmPrintCallbackCommand,
                    this@RealPrint
                )
                PrinterManufacturer.QR, PrinterManufacturer.YN -> bluetoothWrite(
                    id,
                    Command.qrPrintCallbackCommand,
                    this@RealPrint
                )
                PrinterManufacturer.KM -> when (model) {
                    PrinterModel.KMOf360 -> bluetoothWrite(
                        id,
                        Command.qrPrintCallbackCommand,
                        this@RealPrint
                    )
                    PrinterModel.KMOf300S -> bluetoothWrite(
                        id,
                        Command.hmPrintCallbackCommand,
                        this@RealPrint
                    )
                    else -> onStatusSuccess(id)
                }
                PrinterManufacturer.SPRT, PrinterManufacturer.AY -> bluetoothWrite(
                    id,
                    if (times == 0) Command.sprtAndAyPrintCallbackCommand else Command.sprtAndAyPrintCallbackCommand2,
                    this@RealPrint
                )
                else -> onStatusSuccess(id)
            }
        }
    }

    /**
     * The status guard makes the data write start at most once. printTimeout is passed only to
     * this write, not to the status queries.
     */
    override fun onStatusSuccess(id: String) {
        if (status == PrintStatus.Start) {
            status = PrintStatus.Printing
            callback.onInternalPrintStart(id, printDataInfo)
            bluetoothWrite(id, printDataInfo.data.command, this@RealPrint, printTimeout, false)
        }
    }

    /**
     * currentAnySuccess is the index minus one, so a currentAnyIndex of 3 reports 2.
     */
    override fun onStatusFail(e: PrintException) {
        e.identifier = printDataInfo.identifier
        e.command = printDataInfo.data.command
        e.name = deviceInfo.name
        e.currentAnyTotalNum = printDataInfo.currentAnyTotalNum
        e.currentAnySuccess = printDataInfo.currentAnyIndex - 1
        e.sheet = printDataInfo.data.sheet
        printFail(e)
    }

    /**
     * The pre-increment sets the field to 1 before the second query is written, so the next reply
     * is parsed with times 1.
     */
    override fun onStatusAgain(id: String) {
        checkStatus(++times)
    }

    /**
     * In End neither branch matches, so late replies are dropped.
     */
    override fun onWriteSuccess(info: WriteSuccessInfo) {
        with(status) {
            when {
                this == PrintStatus.Start -> info.byteArray.checkStatusCallback(
                    deviceInfo,
                    this@RealPrint,
                    times
                )
                this == PrintStatus.Printing -> {
                    // This is set before posting so that a write failure arriving before the post
                    // runs is ignored.
                    status = PrintStatus.End
                    handler.post(object : Runnable {
                        override fun run() {
                            callback.onInternalPrintSuccess(info.mac, printDataInfo)
                            this@RealPrint.remove(deviceInfo.id)
                        }
                    })
                }
            }
        }
    }

    override fun onWriteFail(e: WriteException) {
        // The job has already reported its one result.
        if (status == PrintStatus.End) return
        // A write failure in Start or Printing becomes code -1 and carries the same job details as
        // onStatusFail.
        PrintException(deviceInfo.id, -1, "断开").apply {
            identifier = printDataInfo.identifier
            command = printDataInfo.data.command
            name = deviceInfo.name
            currentAnyTotalNum = printDataInfo.currentAnyTotalNum
            currentAnySuccess = printDataInfo.currentAnyIndex - 1
            sheet = printDataInfo.data.sheet
            printFail(this)
        }
    }

    private fun printFail(e: PrintException) {
        // This is set synchronously so that later write replies can neither restart the job nor
        // report it twice.
        status = PrintStatus.End
        handler.post(object : Runnable {
            override fun run() {
                callback.onInternalPrintFail(e)
                this@RealPrint.remove(deviceInfo.id)
            }
        })
    }
}
