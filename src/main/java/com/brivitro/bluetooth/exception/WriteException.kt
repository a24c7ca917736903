package com.brivitro.bluetooth.exception

class WriteException(val mac: String, message: String?) : Exception(message)
