/*
 * Turns a printer's reply to a status query into exactly one CheckStatusCallback outcome.
 * checkStatusCallback picks the parser by manufacturer and model, using the same split that
 * RealPrint.checkStatus uses to pick the query, so each reply meets the parser for its command.
 * Each parser copies the leading bytes into locals, which stay 0 when the reply is shorter. It
 * then calls onStatusSuccess, onStatusAgain or fail. Most reply patterns that are not listed count
 * as success.
 */
package com.brivitro.print.transmit.ext

import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.callback.internal.CheckStatusCallback
import com.brivitro.print.transmit.exception.PrintException
import com.brivitro.print.transmit.sealed.PrinterManufacturer
import com.brivitro.print.transmit.sealed.PrinterModel
import java.util.Locale
import kotlin.experimental.and

fun ByteArray.checkStatusCallback(deviceInfo: DeviceInfo, callback: CheckStatusCallback, times: Int) {
    with(deviceInfo) {
        when (manufacturer) {
            PrinterManufacturer.ZK, PrinterManufacturer.JQ, PrinterManufacturer.GP, PrinterManufacturer.RT -> handleZK(
                callback,
                id
            )
            PrinterManufacturer.HM -> handleHM(callback, id)
            PrinterManufacturer.QR, PrinterManufacturer.YN -> handleQR(callback, id)
            PrinterManufacturer.KM -> when (model) {
                PrinterModel.KMOf360 -> handleQR(callback, id)
                PrinterModel.KMOf300S -> handleHM(callback, id)
                else -> callback.onStatusSuccess(id)
            }
            PrinterManufacturer.SPRT, PrinterManufacturer.AY -> handleSPRTAndAY(
                callback,
                id,
                times
            )
            else -> callback.onStatusSuccess(id)
        }
    }
}

/**
 * This runs twice per job. With times 0 it fails as lid open only if bit 0x04 of the first byte is
 * set; otherwise it asks for the second query. With times 1 it fails only when both 0x60 bits are
 * set, so 0x20 alone passes. A reply reading "ok" in any case passes either check.
 */
fun ByteArray.handleSPRTAndAY(callback: CheckStatusCallback, id: String, times: Int) {
    var byte0 = 0L.toByte()
    val byteStr = String(this)
    this.forEachIndexed { index, byte ->
        when (index) {
            0 -> byte0 = byte
        }
    }
    if (times == 0) {
        if (byte0 and 0x04.toByte() != 0x00.toByte()) {
            if (byteStr.lowercase(Locale.getDefault()) != "ok") {
                callback.fail(-2, "开盖", id)
                return
            }
        }
        callback.onStatusAgain(id)
    } else {
        if (byte0 and 0x60.toByte() == 0x60.toByte()) {
            if (byteStr.lowercase(Locale.getDefault()) != "ok") {
                callback.fail(-3, "缺纸", id)
                return
            }
        }
        callback.onStatusSuccess(id)
    }
}

/**
 * The status byte is read when at least one marker matches: byte0 29 and byte1 153 repeat the
 * first two bytes of zkPrintCallbackCommand, and byte3 255 is compared as the signed byte -1.
 * byte2 then decides, so the reply 1D 99 01 FF fails with -3.
 */
fun ByteArray.handleZK(callback: CheckStatusCallback, id: String) {
    var byte0 = 0L.toByte()
    var byte1 = 0L.toByte()
    var byte2 = 0L.toByte()
    var byte3 = 0L.toByte()
    this.forEachIndexed { index, byte ->
        when (index) {
            0 -> byte0 = byte
            1 -> byte1 = byte
            2 -> byte2 = byte
            3 -> byte3 = byte
        }
    }
    if (byte0 == 29.toByte() || byte1 == 153.toByte() || byte3 == 255.toByte()) {
        when (byte2) {
            2.toByte(), 3.toByte() -> callback.fail(-2, "开盖", id)
            1.toByte() -> callback.fail(-3, "缺纸", id)
            4.toByte() -> callback.fail(-4, "过热", id)
            else -> callback.onStatusSuccess(id)
        }
    } else {
        callback.onStatusSuccess(id)
    }
}

/**
 * The order of the checks sets priority when several bits are set. 0x03 reports -4 because 0x02 is
 * tested before 0x01, and 0x0C passes because 0x08 is tested before 0x04.
 */
private fun ByteArray.handleQR(callback: CheckStatusCallback, id: String) {
    var byte0 = 0L.toByte()
    var byte1 = 0L.toByte()
    this.forEachIndexed { index, byte ->
        when (index) {
            0 -> byte0 = byte
            1 -> byte1 = byte
        }
    }

    when {
        byte0 == 0x00.toByte() -> callback.onStatusSuccess(id)  //正常
        byte0 == 0x4F.toByte() && byte1 == 0x4B.toByte() -> callback.onStatusSuccess(id)  //"OK"
        byte0 and 0x02.toByte() != 0x00.toByte() -> callback.fail(-4, "过热", id)
        byte0 and 0x10.toByte() != 0x00.toByte() -> callback.fail(-2, "开盖", id)
        byte0 and 0x01.toByte() != 0x00.toByte() -> callback.fail(-3, "缺纸", id)
        byte0 and 0x08.toByte() != 0x00.toByte() -> callback.onStatusSuccess(id)
        byte0 and 0x04.toByte() != 0x00.toByte() -> callback.fail(-5, "低电量", id)
        else -> callback.onStatusSuccess(id)
    }
}

/**
 * This compares the whole first byte, not its bits: 0x02 or 0x03 means out of paper, and 0x04 to
 * 0x06 means lid open. An empty reply reads as 0 and passes.
 */
private fun ByteArray.handleHM(callback: CheckStatusCallback, id: String) {
    var byte0 = 0L.toByte()
    this.forEachIndexed { index, byte ->
        when (index) {
            0 -> byte0 = byte
        }
    }

    when {
        byte0 == 0x00.toByte() -> callback.onStatusSuccess(id)
        byte0 == 0x02.toByte() || byte0 == 0x03.toByte() -> callback.fail(-3, "缺纸", id)
        byte0 == 0x04.toByte() || byte0 == 0x05.toByte() || byte0 == 0x06.toByte() -> callback.fail(-2, "开盖", id)
        else -> callback.onStatusSuccess(id)
    }
}

/**
 * This reads the second byte. Replies shorter than two bytes pass, and any second byte other than
 * 0x00, 0x01 or 0x02 fails with -7.
 */
private fun ByteArray.handleHM2(callback: CheckStatusCallback, id: String) {
    if (this.isEmpty() || this.size < 2) {
        callback.onStatusSuccess(id)
        return
    }
    when {
        this[1] == 0x00.toByte() -> callback.onStatusSuccess(id)
        this[1] == 0x01.toByte() -> callback.fail(-3, "缺纸", id)
        this[1] == 0x02.toByte() -> callback.fail(-2, "开盖", id)
        else -> callback.fail(-7, "未知错误", id)
    }
}

/**
 * Every parser failure goes through onStatusFail, where RealPrint adds the job details and ends
 * the job.
 */
fun CheckStatusCallback.fail(code: Int, msg: String, id: String) {
    onStatusFail(PrintException(id, code, msg))
}
