package com.brivitro.print.transmit.bean

import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.SheetExtrasModel

/**
 * What a parser makes of one data item: its sheets, printed in this order. identifier names the
 * item (e.g. the bill code) in the print results.
 */
class SheetList(val identifier: String, val sheets: List<Sheet>)

/**
 * One printed page (sizes in dots) and its models as the template places them. Print runs the
 * models through the printer's interceptors and sends their CPCL, so the parser needs no printer.
 */
class Sheet(
    val pageWidth: Int,
    val pageHeight: Int,
    val sheetExtrasModel: SheetExtrasModel,
    val models: List<BaseModel>
)
