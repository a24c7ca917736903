package com.brivitro.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Looper
import com.brivitro.bluetooth.callback.ConnectCallback
import com.brivitro.bluetooth.callback.WriteCallback
import com.brivitro.bluetooth.entity.ConnectInfo
import com.brivitro.bluetooth.entity.WriteSuccessInfo
import com.brivitro.bluetooth.exception.ConnectException
import com.brivitro.bluetooth.exception.WriteException
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Classic Bluetooth links to printers: one RFCOMM (SPP) socket per MAC. Connecting and writing run
 * off the main thread; every callback is delivered on the main thread.
 */
class Bluetooth private constructor() {

    /**
     * writeCallback is the callback of the device's latest write; results reach it only while it
     * is still the one set here.
     */
    private class Link(val mac: String, val socket: BluetoothSocket) {
        val io: ExecutorService = Executors.newSingleThreadExecutor()
        val writer: ExecutorService = Executors.newSingleThreadExecutor()
        @Volatile
        var writeCallback: WriteCallback? = null
    }

    private val handler = Handler(Looper.getMainLooper())
    private val connectCallbacks = CopyOnWriteArrayList<ConnectCallback>()
    private val links = ConcurrentHashMap<String, Link>()

    fun addConnectCallback(callback: ConnectCallback) {
        connectCallbacks.add(callback)
    }

    fun removeConnectCallback(callback: ConnectCallback) {
        connectCallbacks.remove(callback)
    }

    /**
     * Connects this one device and closes the links to any other.
     */
    fun connectSingle(mac: String) {
        links.keys.filter { it != mac }.forEach { disconnect(it, true) }
        handler.post { connectCallbacks.forEach { it.onConnectStart(mac) } }
        if (isConnected(mac)) {
            handler.post { connectCallbacks.forEach { it.onConnectSuccess(ConnectInfo(mac)) } }
            return
        }
        Thread {
            try {
                val adapter = BluetoothAdapter.getDefaultAdapter()
                    ?: throw ConnectException(mac, "no Bluetooth adapter")
                val socket = adapter.getRemoteDevice(mac).createRfcommSocketToServiceRecord(SPP_UUID)
                socket.connect()
                links.put(mac, Link(mac, socket))?.let { close(it) }
                handler.post { connectCallbacks.forEach { it.onConnectSuccess(ConnectInfo(mac)) } }
            } catch (e: Exception) {
                val error = e as? ConnectException ?: ConnectException(mac, e.message)
                handler.post { connectCallbacks.forEach { it.onConnectFail(error) } }
            }
        }.start()
    }

    /**
     * notify tells the connect callbacks of the disconnect.
     */
    fun disconnect(mac: String, notify: Boolean) {
        val link = links.remove(mac) ?: return
        close(link)
        if (notify) {
            handler.post { connectCallbacks.forEach { it.onDisConnect(mac) } }
        }
    }

    fun isConnected(mac: String): Boolean = links[mac]?.socket?.isConnected == true

    /**
     * Writes in order per device. With reply the input is read for up to timeout ms after the
     * write and what came (maybe nothing) is the result; without, the write itself must end within
     * timeout ms. A failed write drops the link.
     */
    internal fun write(mac: String, data: ByteArray, callback: WriteCallback, timeout: Long, reply: Boolean) {
        val link = links[mac]
        if (link == null) {
            handler.post { callback.onWriteFail(WriteException(mac, "not connected")) }
            return
        }
        link.writeCallback = callback
        link.io.execute {
            try {
                val input = link.socket.inputStream
                if (reply) {
                    input.skip(input.available().toLong())
                }
                link.writer.submit {
                    link.socket.outputStream.write(data)
                    link.socket.outputStream.flush()
                }.get(timeout, TimeUnit.MILLISECONDS)
                val result = if (reply) readReply(input, timeout) else data
                deliver(link, callback) { it.onWriteSuccess(WriteSuccessInfo(mac, result)) }
            } catch (e: Exception) {
                if (links.remove(mac, link)) {
                    close(link)
                    handler.post { connectCallbacks.forEach { it.onDisConnect(mac) } }
                }
                deliver(link, callback) { it.onWriteFail(WriteException(mac, e.message ?: e.toString())) }
            }
        }
    }

    internal fun removeWriteCallback(mac: String, callback: WriteCallback) {
        links[mac]?.let { if (it.writeCallback === callback) it.writeCallback = null }
    }

    private fun deliver(link: Link, callback: WriteCallback, block: (WriteCallback) -> Unit) {
        handler.post { if (link.writeCallback === callback) block(callback) }
    }

    /**
     * Waits up to timeout ms for the first bytes, then takes what follows until a short pause.
     */
    private fun readReply(input: InputStream, timeout: Long): ByteArray {
        val out = ByteArrayOutputStream()
        val end = System.currentTimeMillis() + timeout
        var quiet = 0
        while (System.currentTimeMillis() < end && quiet < REPLY_PAUSE) {
            val available = input.available()
            if (available > 0) {
                val buffer = ByteArray(available)
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
                quiet = 0
            } else {
                Thread.sleep(POLL)
                if (out.size() > 0) quiet += POLL.toInt()
            }
        }
        return out.toByteArray()
    }

    private fun close(link: Link) {
        link.io.shutdown()
        link.writer.shutdownNow()
        try {
            link.socket.close()
        } catch (ignored: Exception) {
        }
    }

    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
        private const val POLL = 10L
        private const val REPLY_PAUSE = 50
        private val instance = Bluetooth()

        @JvmStatic
        fun getInstance(): Bluetooth = instance
    }
}
