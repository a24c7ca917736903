package com.brivitro.bluetooth.exception

class ConnectException(val mac: String, message: String?) : Exception(message)
