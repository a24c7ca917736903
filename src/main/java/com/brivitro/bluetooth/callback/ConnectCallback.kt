package com.brivitro.bluetooth.callback

import com.brivitro.bluetooth.entity.ConnectInfo
import com.brivitro.bluetooth.exception.ConnectException

/**
 * Connection events of every device, delivered on the main thread.
 */
interface ConnectCallback {
    fun onConnectStart(mac: String)

    fun onConnectSuccess(info: ConnectInfo)

    fun onConnectFail(e: ConnectException)

    fun onDisConnect(mac: String)
}
