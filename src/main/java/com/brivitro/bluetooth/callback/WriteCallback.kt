package com.brivitro.bluetooth.callback

import com.brivitro.bluetooth.entity.WriteSuccessInfo
import com.brivitro.bluetooth.exception.WriteException

/**
 * Result of one write, delivered on the main thread while the callback is still the device's.
 */
interface WriteCallback {
    fun onWriteSuccess(info: WriteSuccessInfo)

    fun onWriteFail(e: WriteException)
}
