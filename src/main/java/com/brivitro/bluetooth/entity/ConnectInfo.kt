package com.brivitro.bluetooth.entity

data class ConnectInfo(val mac: String)
