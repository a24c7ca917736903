/*
 * Adapts each model to one printer manufacturer and model by mutating it in place and returning
 * the same object. It first shifts the model vertically, then stamps printer-specific font,
 * inverse and image settings by model type, then shifts it horizontally on narrow pages. The type
 * settings are resolved once at construction. offsetY and topY are resolved on the first proceed
 * call from that chain's page height and cached for all later calls, so an instance keeps the
 * first page height it sees.
 */
package com.brivitro.print.transmit.interceptor

import com.brivitro.print.core.interceptor.Interceptor
import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.BoxModel
import com.brivitro.print.core.models.ImageModel
import com.brivitro.print.core.models.LineModel
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.utlis.InverseModel
import com.brivitro.print.transmit.sealed.PrinterManufacturer
import com.brivitro.print.transmit.sealed.PrinterModel
import com.brivitro.print.transmit.sealed.parseImageSlice
import com.brivitro.print.transmit.sealed.parseOffsetY
import com.brivitro.print.transmit.sealed.parseTopY
import com.brivitro.print.transmit.sealed.parseFontType
import com.brivitro.print.transmit.sealed.parseInverseType
import com.brivitro.print.transmit.sealed.parseImageType

class ModelInterceptor(
    private val printerManufacturer: PrinterManufacturer,
    private val printerModel: PrinterModel
) : Interceptor {
    /**
     * Flipped by the first proceed call so that offsetY and topY are never recomputed afterwards.
     */
    private var first = false
    /**
     * Never reassigned, so the first clamp in adjustOffsetY only stops y from going below 0.
     */
    private var minCriticalY = 0
    private var offsetY = 0
    private var topY = 0
    private var parseType = parseFontType(printerModel)
    private var parseTextInverseType = parseInverseType(printerModel)
    private var imageType = parseImageType(printerModel)
    private var imageSlice: Boolean = parseImageSlice(printerManufacturer)

    override fun proceed(chain: Chain): BaseModel {
        if (!first) {
            first = true
            offsetY = parseOffsetY(printerManufacturer, chain.pageHeight, printerModel)
            topY = parseTopY(printerManufacturer, printerModel)
        }
        return chain.baseModel.also {
            adjustOffsetY(it)
            when (it) {
                is TextModel -> {
                    it.parseType = parseType
                    it.textInverseType = parseTextInverseType
                }
                is InverseModel -> {
                    it.textInverseType = parseTextInverseType
                }
                is ImageModel -> {
                    it.imageType = imageType
                    if (imageSlice) {
                        it.sliceLine = 24
                        it.sliceWhiteSize = 24
                    }
                }
            }
            // Runs after the vertical shift, using the chain's page width and the sheet's align
            // type.
            adjustOffsetX(it, chain.pageWidth, chain.sheetExtrasModel.alignType)
        }
    }

    /**
     * Moves the model up by offsetY, clamped so y lands no lower than minCriticalY and then no
     * lower than topY. End points and a text rect move by the same amount, so shapes keep their
     * size. Example: offsetY 40, topY 10, y 30 gives adjust 30, then 20, so y becomes 10. If y
     * already sits below topY, adjust turns negative and the model is pushed down to topY.
     */
    private fun adjustOffsetY(model: BaseModel) {
        var adjust = offsetY
        if (model.point.y - adjust < minCriticalY) {
            adjust = model.point.y
        }
        if (model.point.y - adjust < topY) {
            adjust = model.point.y - topY
        }
        model.point.y -= adjust
        when (model) {
            is LineModel -> model.endPoint.y -= adjust
            is BoxModel -> model.endPoint.y -= adjust
            is InverseModel -> model.endPoint.y -= adjust
            is TextModel -> model.rect?.let { it.point.y -= adjust }
        }
    }

    /**
     * Example: width 576 with align 1 adds 16 to every x, and with align 2 adds 32. Width 575 with
     * align 1 also adds 16, since integer division drops the half dot. Widths of 608 or more are
     * left untouched.
     */
    private fun adjustOffsetX(model: BaseModel, pageWidth: Int, alignType: Int) {
        // Pages narrower than 608 dots are shifted by the align type: 1 centers, 2 aligns right
        if (pageWidth < 608) {
            val adjust = when (alignType) {
                1 ->
                    (608 - pageWidth) / 2
                2 ->
                    608 - pageWidth
                else -> 0
            }
            model.point.x += adjust
            when (model) {
                is LineModel -> model.endPoint.x += adjust
                is BoxModel -> model.endPoint.x += adjust
                is InverseModel -> model.endPoint.x += adjust
                is TextModel -> model.rect?.let { it.point.x += adjust }
            }
        }

    }
}
