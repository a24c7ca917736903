/*
 * Decides for each model passed along the interceptor chain whether its text is sent as printer
 * text or as an image. For a TextModel, an optional callback gets the page size, text, font, sheet
 * charset name and device info, and its answer wins; with no callback, the charset check decides.
 * A true result replaces the model with the one toImage builds. An InverseModel wrapping such text
 * is turned into null rather than converted, and every other model is returned unchanged.
 */
package com.brivitro.print.transmit.interceptor

import com.brivitro.print.core.interceptor.Interceptor
import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.cpcl.isPrintableText
import com.brivitro.print.core.models.image.toImage
import com.brivitro.print.core.models.utlis.InverseModel
import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.bean.TextToImageBean

class LanguageInterceptor(private val deviceInfo: DeviceInfo) : Interceptor {
    /**
     * Null means the charset check alone decides; it is replaced or cleared only through
     * setTextToImage.
     */
    private var textToImage:((TextToImageBean)->Boolean)? =null

    fun setTextToImage(block: ((TextToImageBean) -> Boolean)?) {
        textToImage = block
    }

    override fun proceed(chain: Chain): BaseModel? {
        val pageWidth = chain.pageWidth
        val pageHeight = chain.pageHeight
        val sheetExtrasModel = chain.sheetExtrasModel
        return when (val baseModel = chain.baseModel) {
            is TextModel -> {
                // The safe call yields null when no callback is set, which lets the elvis fallback
                // on the next statement take over.
                val isTextToImage = textToImage?.let {
                    with(baseModel){
                        it.invoke(
                            TextToImageBean(
                                pageWidth,
                                pageHeight,
                                text,
                                font,
                                sheetExtrasModel.charset.name(),
                                deviceInfo
                            )
                        )
                    }
                }
                // Without a callback, text the charset cannot print is rendered as an image
                val result = isTextToImage ?: !baseModel.text.isPrintableText(sheetExtrasModel.charset)
                if (result) {
                    baseModel.toImage(pageWidth, pageHeight, sheetExtrasModel)
                } else {
                    baseModel
                }
            }
            is InverseModel -> {
                var result: BaseModel? = baseModel
                val model = baseModel.model
                if (model is TextModel) {
                    val isTextToImage = textToImage?.let {
                        with(model){
                            it.invoke(
                                TextToImageBean(
                                    pageWidth,
                                    pageHeight,
                                    text,
                                    font,
                                    sheetExtrasModel.charset.name(),
                                    deviceInfo
                                )
                            )
                        }
                    }
                    // Same decision as for a bare TextModel, applied to the text inside the
                    // inverse wrapper.
                    val textToMap = isTextToImage ?: !model.text.isPrintableText(sheetExtrasModel.charset)
                    if (textToMap) {
                        // Inverse text needing image rendering makes the whole InverseModel come
                        // back as null instead of being converted.
                        result = null
                    }
                }
                result
            }
            else -> baseModel
        }
    }

}
