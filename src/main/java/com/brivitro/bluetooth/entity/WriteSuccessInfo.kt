package com.brivitro.bluetooth.entity

/**
 * byteArray is the printer's reply when one was awaited, else the bytes written.
 */
class WriteSuccessInfo(val mac: String, val byteArray: ByteArray)
