/*
 * Checks how a JSON print element becomes print models and then CPCL text, and how two
 * interceptors rewrite those models before they are sent. The `text` helper builds one element of
 * type "1-1" with Gson and converts it with `toBaseModel(76, 64)`. `cpcl` renders a model as GBK
 * command text. The tests cover rotation and box alignment, trimming and wrapping of text past the
 * right edge, and shifting of models on narrower pages by align type. They also cover replacing
 * text that GBK cannot encode with an image, together with its inverse band.
 */
package com.brivitro.print.console.model.cpcl

import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.BaseModel
import com.brivitro.print.core.models.ImageModel
import com.brivitro.print.core.models.LineModel
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.SheetExtrasModel
import com.brivitro.print.core.models.TextModel
import com.brivitro.print.core.models.cpcl.isPrintableText
import com.brivitro.print.core.models.utlis.InverseModel
import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.interceptor.LanguageInterceptor
import com.brivitro.print.transmit.interceptor.ModelInterceptor
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.nio.charset.Charset

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PrintElementRulesTest {
    /**
     * One charset serves three roles: it encodes the commands, decodes them back for comparison,
     * and is the sheet charset in the interceptor tests.
     */
    private val gbk = Charset.forName("GBK")

    /**
     * Builds a 60-dot-high box at (x, 100) with font size 30. `data` is spliced raw into the JSON,
     * so it must hold no quotes or backslashes. With `inverse` the filter is set and the list
     * gains a second model, the inverse band, at index 1. Index 0 is always the text.
     */
    private fun text(data: String, x: Int = 100, width: Int = 200, rotate: Int = 0, justify: String = "flex-start",
                     align: String = "flex-start", inverse: Boolean = false): List<BaseModel> =
        Gson().fromJson("""{"printElementType":"1-1","x":$x,"y":100,"width":$width,"height":60,"lineHeight":30,
            "fontSize":30,"fontWeight":"normal","rotate":$rotate,"data":"$data","justifyContent":"$justify",
            "alignItems":"$align","filter":"${if (inverse) "黑底白字" else ""}"}""", PrintElement::class.java)
            .toBaseModel(76, 64)

    /**
     * Decodes with the same charset used to encode, so the assertions compare readable command
     * strings.
     */
    private fun BaseModel.cpcl() = String(toCpcl(gbk), gbk)

    @Test
    fun rotationAndAlignmentMapToCpcl() {
        // Each rotation maps to (360 - rotate) mod 360. For example, 90 gives TEXT270, -90 and 270
        // both give TEXT90, and 180 stays TEXT180. Font size 30 comes out as CPCL font 24 in every
        // case.
        assertEquals("TEXT270 24 0 100 100 AB\r\n", text("AB", rotate = 90)[0].cpcl())
        assertEquals("TEXT90 24 0 100 100 AB\r\n", text("AB", rotate = -90)[0].cpcl())
        assertEquals("TEXT180 24 0 100 100 AB\r\n", text("AB", rotate = 180)[0].cpcl())
        assertEquals("TEXT90 24 0 100 100 AB\r\n", text("AB", rotate = 270)[0].cpcl())
        // "AB" is 24 dots wide and one 24-dot line high in a 200 x 60 box at (100, 100)
        assertEquals("TEXT 24 0 276 136 AB\r\n", text("AB", justify = "flex-end", align = "flex-end")[0].cpcl())
        // Centring halves the spare room: x = 100 + (200 - 24) / 2 = 188 and y = 100 + (60 - 24) /
        // 2 = 118. Flex-end above uses all of it: 100 + 200 - 24 = 276 and 100 + 60 - 24 = 136.
        assertEquals("TEXT 24 0 188 118 AB\r\n", text("AB", justify = "center", align = "center")[0].cpcl())
        // Unknown justify and align values fall back to the flex-start position.
        assertEquals("TEXT 24 0 100 100 AB\r\n", text("AB", justify = "other", align = "other")[0].cpcl())
    }

    @Test
    fun textPastTheRightEdgeIsTrimmedAndWraps() {
        val trimmed = text("ABCDEFGHIJ", x = 500, width = 120)[0] as TextModel
        assertEquals(108, trimmed.rect!!.width)
        assertEquals("TEXT 24 0 500 100 ABCDEFGHI\r\nTEXT 24 0 500 124 J\r\n", trimmed.cpcl())
        // Rotated text keeps its full width of 120; only the unrotated case is trimmed here.
        assertEquals(120, (text("ABCDEFGHIJ", x = 500, width = 120, rotate = 90)[0] as TextModel).rect!!.width)
        // Text made only of a space produces no models at all.
        assertTrue(text(" ").isEmpty())
    }

    @Test
    fun modelInterceptorMovesNarrowPagesByAlignType() {
        // Sends a line and a text model through the same interceptor with a given page width and
        // align type. It returns the x values it moved plus the line's y, which must never change.
        fun shifted(pageWidth: Int, alignType: Int): List<Int> {
            val device = DeviceInfo.of("00:11:22:33:44:55", "ZK-100")
            val interceptor = ModelInterceptor(device.manufacturer, device.model)
            val extras = SheetExtrasModel(gbk, alignType)
            val line = interceptor.proceed(Chain(pageWidth, 512, extras, LineModel(Point(10, 20), Point(110, 20), 2))) as LineModel
            val textModel = interceptor.proceed(Chain(pageWidth, 512, extras, text("AB")[0])) as TextModel
            return listOf(line.point.x, line.endPoint.x, textModel.point.x, textModel.rect!!.point.x, line.point.y)
        }
        // The page is 576 wide and the comparison width here is 608, a difference of 32. Align
        // type 1 shifts everything by half of it (16), and type 2 by all of it (32).
        assertEquals(listOf(26, 126, 116, 116, 20), shifted(576, 1))
        assertEquals(listOf(42, 142, 132, 132, 20), shifted(576, 2))
        // Align type 0, or a page already 608 wide, leaves every coordinate where it was.
        assertEquals(listOf(10, 110, 100, 100, 20), shifted(576, 0))
        assertEquals(listOf(10, 110, 100, 100, 20), shifted(608, 1))
    }

    @Test
    fun unprintableTextBecomesAnImage() {
        // Chinese and ASCII text counts as printable in GBK, while the string with "ễ" does not.
        assertTrue("张三 Road 12".isPrintableText(gbk))
        assertFalse("Nguyễn".isPrintableText(gbk))
        val language = LanguageInterceptor(DeviceInfo.of("00:11:22:33:44:55", "QR-380A"))
        fun proceed(model: BaseModel) = language.proceed(Chain(608, 512, SheetExtrasModel(gbk), model))
        val printable = text("张三")
        // Printable text is passed through as the very same object, not a copy.
        assertSame(printable[0], proceed(printable[0]))
        // Unprintable text becomes an image at the element's point, sized to its 200 x 60 box.
        val image = proceed(text("Nguyễn")[0]) as ImageModel
        assertEquals(Point(100, 100), image.point)
        assertEquals(200 to 60, image.image.width to image.image.height)
        // EG takes the width in bytes: 200 dots / 8 = 25 bytes per row, over 60 rows, placed at
        // (100, 100).
        assertTrue(image.cpcl().startsWith("EG 25 60 100 100 "))
        // an inverse band over text that became an image is dropped: the image is drawn inverse
        assertNull(proceed(text("Nguyễn", inverse = true)[1]))
        // When the text stays text, its inverse band is kept as an InverseModel.
        assertTrue(proceed(text("张三", inverse = true)[1]) is InverseModel)
    }
}
