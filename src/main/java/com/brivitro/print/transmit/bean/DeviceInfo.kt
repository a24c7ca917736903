package com.brivitro.print.transmit.bean

import com.brivitro.print.transmit.sealed.PrinterManufacturer
import com.brivitro.print.transmit.sealed.PrinterModel
import com.brivitro.print.transmit.sealed.parseManufacturer
import com.brivitro.print.transmit.sealed.parseModel

/**
 * The printer a job goes to: id is its MAC; maker and model come from its Bluetooth name.
 */
data class DeviceInfo(
    val id: String,
    val name: String?,
    val manufacturer: PrinterManufacturer,
    val model: PrinterModel
) {
    companion object {
        fun of(id: String, name: String?): DeviceInfo = parseManufacturer(name).let {
            DeviceInfo(id, name, it, parseModel(it, name))
        }
    }
}
