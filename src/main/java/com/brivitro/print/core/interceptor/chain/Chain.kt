package com.brivitro.print.core.interceptor.chain

import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.SheetExtrasModel

/**
 * One model on its way through the interceptors, with the page it sits on (in dots).
 */
class Chain(
    val pageWidth: Int,
    val pageHeight: Int,
    val sheetExtrasModel: SheetExtrasModel,
    val baseModel: BaseModel
)
