package com.brivitro.print.console

import android.os.Looper
import com.brivitro.bluetoothprint.printcenter.PrintTemplateType
import com.brivitro.bluetoothprint.printcenter.PrintTemplateUtils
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
    private val gbk = Charset.forName("GBK")

    /** The sheet's CPCL as the job's printer gets it: both interceptors, then one page. */
    private fun SheetList.cpcl(): String {
        val device = DeviceInfo.of("00:11:22:33:44:55", "QR-380A")
        val language = LanguageInterceptor(device)
        val model = ModelInterceptor(device.manufacturer, device.model)
        val sheet = sheets.single()
        val models = sheet.models.mapNotNull {
            language.proceed(Chain(sheet.pageWidth, sheet.pageHeight, sheet.sheetExtrasModel, it))
                ?.let { m -> model.proceed(Chain(sheet.pageWidth, sheet.pageHeight, sheet.sheetExtrasModel, m)) }
        }
        return String(cpclPage(sheet.pageWidth, sheet.pageHeight, models, gbk), gbk)
    }

    private fun parse(templates: List<ConsoleTemplate>, type: PrintTemplateType, bill: String): SheetList {
        val template = templates.first { it.code == type.productCode }
        return ConsolePrintDataParser().setIsvCode(template.isvCode).setTemplateCode(template.code)
            .parse(ConsoleData(bill, "ZT100200300", null))
    }

    @Test
    fun templatesTurnBillsIntoCpcl() {
        var templates: List<ConsoleTemplate>? = null
        PrintConsole.getInstance().getTemplates(PrintTemplateUtils.getIsVCode()) { templates = it }
        val end = System.currentTimeMillis() + 20_000
        while (templates == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(PrintTemplateType.values().map { it.productCode }.toSet(), templates!!.map { it.code }.toSet())

        val chinese = parse(templates!!, PrintTemplateType.CHINES,
            """{"billCode":"ZT100200300","consigneeName":"张三","consigneeMobile":"","consigneeAddress":"广州市天河区",
               "shipperName":"李四","destination":"广州","chargeWeight":1.5,"payType":"寄付"}""")
        assertEquals("ZT100200300", chinese.identifier)
        val cpcl = chinese.cpcl()
        assertTrue(cpcl, cpcl.startsWith("! 0 200 200 512 1\r\nPAGE-WIDTH 608"))
        assertTrue(cpcl, Regex("""B 128 \d+ 2 96 \d+ 16 ZT100200300\r\n""").containsMatchIn(cpcl))
        assertTrue(cpcl, cpcl.contains("TEXT 24 0 170 233 张三\r\n"))
        assertTrue(cpcl, cpcl.contains(" 1.5\r\n"))
        // the blank mobile and the missing sender's address drop their elements, the rest prints
        assertFalse(cpcl, Regex("""TEXT \d+ 0 400 """).containsMatchIn(cpcl))
        assertTrue(cpcl, cpcl.contains(" 李四\r\n") && cpcl.contains(" 广州市天河区\r\n"))
        assertTrue(cpcl.endsWith("PRINT\r\n"))

        val vietnam = parse(templates!!, PrintTemplateType.VIETNAM,
            """{"billCode":"ZT100200300","consigneeName":"Nguyễn Văn Hùng"}""").cpcl()
        assertFalse(vietnam, vietnam.contains("Nguy"))
        assertTrue(vietnam, Regex("""EG \d+ \d+ 170 2\d\d [0-9A-F]+\r\n""").containsMatchIn(vietnam))
        assertTrue(vietnam, Regex("""TEXT 24 0 \d+ \d+ ZT100200300\r\n""").containsMatchIn(vietnam))
    }
}
