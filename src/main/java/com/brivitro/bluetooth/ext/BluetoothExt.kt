package com.brivitro.bluetooth.ext

import com.brivitro.bluetooth.Bluetooth
import com.brivitro.bluetooth.callback.WriteCallback

/** How long a reply to a query is awaited. */
const val REPLY_TIMEOUT = 2000L

/**
 * Writes data to the device at mac. With reply (a status query) the callback gets the printer's
 * answer, read for up to timeout ms; without (job data) it gets the data once written, or a failure
 * when the write takes longer than timeout ms.
 */
fun bluetoothWrite(
    mac: String,
    data: ByteArray,
    callback: WriteCallback,
    timeout: Long = REPLY_TIMEOUT,
    reply: Boolean = true
) {
    Bluetooth.getInstance().write(mac, data, callback, timeout, reply)
}

/**
 * Drops this write callback from the device at mac, so results still under way reach it no more.
 */
fun WriteCallback.remove(mac: String) {
    Bluetooth.getInstance().removeWriteCallback(mac, this)
}
