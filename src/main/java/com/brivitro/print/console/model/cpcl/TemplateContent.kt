package com.brivitro.print.console.model.cpcl

/**
 * A template's content: the page in mm, the elements drawn on it and its watermark.
 */
class TemplateContent(
    val width: Int,
    val height: Int,
    val elements: List<PrintElement>?,
    val watermark: Watermark?
)
