/*
 * Robolectric test that loads the console templates and renders bills through them into CPCL text.
 * getTemplates answers asynchronously, so the test idles the main looper until the callback fires.
 * parse() then picks a template by code and turns a bill's JSON into a SheetList. cpcl() runs each
 * model of the single sheet through LanguageInterceptor, then ModelInterceptor, for a QR-380A
 * device and builds one GBK-encoded page.
 */
package com.brivitro.print.console

import android.os.Looper
import com.brivitro.print.console.database.model.ConsoleTemplate
import com.brivitro.print.console.model.ConsoleData
import com.brivitro.print.console.parser.ConsolePrintDataParser
import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.cpcl.cpclPage
import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.bean.SheetList
import com.brivitro.print.transmit.interceptor.LanguageInterceptor
import com.brivitro.print.transmit.interceptor.ModelInterceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrintConsoleTest {
    /**
     * Encodes the page and decodes it back, so Chinese text can be matched as strings.
     */
    private val gbk = Charset.forName("GBK")

    /** The sheet's CPCL as the job's printer gets it: both interceptors, then one page. */
    private fun SheetList.cpcl(): String {
        val device = DeviceInfo.of("00:11:22:33:44:55", "QR-380A")
        val language = LanguageInterceptor(device)
        val model = ModelInterceptor(device.manufacturer, device.model)
        // single() throws unless the bill produced exactly one sheet.
        val sheet = sheets.single()
        // A model that either interceptor returns null for is dropped from the page.
        val models = sheet.models.mapNotNull {
            language.proceed(Chain(sheet.pageWidth, sheet.pageHeight, sheet.sheetExtrasModel, it))
                ?.let { m -> model.proceed(Chain(sheet.pageWidth, sheet.pageHeight, sheet.sheetExtrasModel, m)) }
        }
        return String(cpclPage(sheet.pageWidth, sheet.pageHeight, models, gbk), gbk)
    }

    // PrintTemplateType's product codes and PrintTemplateUtils.getIsVCode(), as PrintExpressManager picks them
    private val vietnam = "344214e0c94746f4ac9f06938dd411f5"
    private val chinese = "3e2c693f8f984712993f0748cd1839ea"
    private val thai = "07218bcffcfc4513a987881ee520c918"
    private val isvCode = "YOUR_ISV_CODE"

    /**
     * first throws if no loaded template has the code; the template's own isv code and code
     * configure the parser.
     */
    private fun parse(templates: List<ConsoleTemplate>, code: String, bill: String): SheetList {
        val template = templates.first { it.code == code }
        return ConsolePrintDataParser().setIsvCode(template.isvCode).setTemplateCode(template.code)
            .parse(ConsoleData(bill, "ZT100200300", null))
    }

    @Test
    fun templatesTurnBillsIntoCpcl() {
        var templates: List<ConsoleTemplate>? = null
        PrintConsole.getInstance().getTemplates(isvCode) { templates = it }
        // Waits up to 20 s, idling the main looper so the callback posted there can run.
        val end = System.currentTimeMillis() + 20_000
        while (templates == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly the three product templates are loaded.
        assertEquals(setOf(vietnam, chinese, thai), templates!!.map { it.code }.toSet())

        val chineseSheets = parse(templates!!, chinese,
            """{"billCode":"ZT100200300","consigneeName":"张三","consigneeMobile":"","consigneeAddress":"广州市天河区",
               "shipperName":"李四","destination":"广州","chargeWeight":1.5,"payType":"寄付"}""")
        assertEquals("ZT100200300", chineseSheets.identifier)
        val cpcl = chineseSheets.cpcl()
        // CPCL header with offset 0, 200 dpi both ways, 512 dots high and one copy, followed by
        // the 608-dot page width.
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 512 1\r\nPAGE-WIDTH 608"))
        // Code 128 barcode with ratio 2, 96 dots high at y 16; its width and x may vary.
        assertTrue(cpcl, Regex("""B 128 \d+ 2 96 \d+ 16 ZT100200300\r\n""").containsMatchIn(cpcl))
        // Consignee name as text in font 24, size 0, at x 170, y 233.
        assertTrue(cpcl, cpcl.contains("TEXT 24 0 170 233 张三\r\n"))
        assertTrue(cpcl, cpcl.contains(" 1.5\r\n"))
        // the blank mobile and the missing sender's address drop their elements, the rest prints
        assertFalse(cpcl, Regex("""TEXT \d+ 0 400 """).containsMatchIn(cpcl))
        assertTrue(cpcl, cpcl.contains(" 李四\r\n") && cpcl.contains(" 广州市天河区\r\n"))
        assertTrue(cpcl.endsWith("PRINT\r\n"))

        val vietnamese = parse(templates!!, vietnam,
            """{"billCode":"ZT100200300","consigneeName":"Nguyễn Văn Hùng"}""").cpcl()
        // The Vietnamese name is not sent as text.
        assertFalse(vietnamese, vietnamese.contains("Nguy"))
        // It goes out as an EG image at x 170, with y in the 200s and the image data as hex.
        assertTrue(vietnamese, Regex("""EG \d+ \d+ 170 2\d\d [0-9A-F]+\r\n""").containsMatchIn(vietnamese))
        // The bill code still prints as font-24 text.
        assertTrue(vietnamese, Regex("""TEXT 24 0 \d+ \d+ ZT100200300\r\n""").containsMatchIn(vietnamese))
    }
}
