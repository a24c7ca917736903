/*
 * Builds the one print sheet of a console bill from a template that PrintConsole keeps. The
 * setters choose which template parse looks up, so they must be called before parse. Each parse
 * decodes the template JSON again and may reshape the bill with the template's script. It then
 * fills the bound elements from the bill, adds the watermark grid and scales the millimetre page
 * to dots.
 */
package com.brivitro.print.console.parser

import com.brivitro.print.console.PrintConsole
import com.brivitro.print.console.js.JsLoader
import com.brivitro.print.console.model.ConsoleData
import com.brivitro.print.console.model.cpcl.TemplateContent
import com.brivitro.print.console.model.cpcl.Watermark
import com.brivitro.print.console.model.cpcl.toBaseModel
import com.brivitro.print.core.models.Alignment
import com.brivitro.print.core.models.AlignmentNew
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.RotationAngle
import com.brivitro.print.core.models.SheetExtrasModel
import com.brivitro.print.core.models.TextFontParseType
import com.brivitro.print.core.models.TextFontSize
import com.brivitro.print.core.models.TextInverseType
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.TextScalingType
import com.brivitro.print.core.models.Typesetting
import com.brivitro.print.transmit.bean.Sheet
import com.brivitro.print.transmit.bean.SheetList
import com.brivitro.print.transmit.parser.IPrintDataParser
import com.google.gson.Gson
import org.json.JSONObject
import kotlin.math.roundToInt

/**
 * Turns a bill into one sheet of the console template templateCode of isvCode: each element with a
 * paramKey takes the bill's value under that key (blank when the bill has none), the template's
 * joinScript, when it has one, first turns the bill's JSON into the JSON bound.
 */
class ConsolePrintDataParser : IPrintDataParser<ConsoleData> {
    private var isvCode = ""
    private var templateCode = ""

    fun setIsvCode(isvCode: String) = apply { this.isvCode = isvCode }

    fun setTemplateCode(templateCode: String) = apply { this.templateCode = templateCode }

    override fun parse(data: ConsoleData): SheetList {
        // A missing template throws here. Print reports that through onParseFail for this bill and
        // goes on with the next one.
        val template = PrintConsole.getInstance().getTemplate(isvCode, templateCode)
            ?: throw IllegalStateException("No template $templateCode of $isvCode")
        // The template is decoded on every call, so the element data written below belongs to this
        // bill only and never carries over to the next.
        val content = Gson().fromJson(template.content, TemplateContent::class.java)
        val script = template.joinScript
        // A blank or absent script leaves the bill JSON as it is. When the script's join call
        // gives null, the original JSON is used as well.
        val json = if (script.isNullOrBlank()) data.data
        else JsLoader.newInstance().injectAsOrNull<String>("join", script, data.data) ?: data.data
        val bill = JSONObject(json)
        val models = content.elements.orEmpty().flatMap { element ->
            element.paramKey?.takeIf { it.isNotEmpty() }?.let {
                // isNull is true both for a missing key and for a JSON null, so both print blank.
                // Other values print in string form; for example, the number 12.5 prints as
                // "12.5".
                element.data = if (bill.isNull(it)) "" else bill.optString(it)
            }
            element.toBaseModel(content.width, content.height)
        } + content.watermark.toModels()
        // The page is scaled at 8 dots per mm, so a 75 x 100 mm page becomes 600 x 800 dots. The
        // sheet gets default extras: GBK, left placement.
        val sheet = Sheet(content.width * 8, content.height * 8, SheetExtrasModel(), models)
        return SheetList(data.identifier, listOf(sheet))
    }

    /**
     * An active watermark's text in rows x column places interval dots apart from (x, y), turned
     * clockwise by rotate.
     */
    private fun Watermark?.toModels(): List<BaseModel> {
        if (this == null || !active || text.isBlank()) return emptyList()
        // A fontSize of 30 gives 24 dots, which is Size24. A fontSize of 45 gives 36 dots, which
        // create rounds down to Size32.
        val font = TextFontSize.create((fontSize.toDouble() / 10 * 8).roundToInt())
        // rotate turns clockwise and RotationAngle counter-clockwise, so rotate 90 becomes 270 and
        // -90 becomes 90. A turn that is not a multiple of 90, such as 45, matches no entry and
        // prints unturned.
        val rotation = RotationAngle.values().firstOrNull { it.angle == (360 - rotate % 360) % 360 } ?: RotationAngle.RotationAngle0
        return (0 until rows).flatMap { row ->
            (0 until column).map { col ->
                TextModel(
                    Point((x + col * interval).toInt(), (y + row * interval).toInt()), text, font,
                    TextFontSize.Size16, TextFontSize.Size72, TextScalingType.Type0, false, false, false,
                    TextInverseType.Type1, Alignment.Left, AlignmentNew.TopStart, Typesetting.Horizontal,
                    rotation, TextFontParseType.Type1, null
                )
            }
        }
    }
}
