/*
 * Runs whole print jobs over Bluetooth against a FakePrinter and checks the order of callbacks and
 * what the printer received. `connect` installs a fake printer, starts a connection and waits for
 * its success callback. `print` submits bills through `Print.with`, with preview off, and waits
 * for the complete callback. The parser turns each bill into one sheet whose line position
 * identifies the bill. `until` pumps the main looper while waiting, because the callbacks are
 * delivered through it.
 */
package com.brivitro.print.transmit

import android.os.Looper
import com.brivitro.bluetooth.Bluetooth
import com.brivitro.bluetooth.callback.ConnectCallback
import com.brivitro.bluetooth.entity.ConnectInfo
import com.brivitro.bluetooth.exception.ConnectException
import com.brivitro.print.core.models.LineModel
import com.brivitro.print.core.models.Point
import com.brivitro.print.core.models.SheetExtrasModel
import com.brivitro.print.transmit.bean.Sheet
import com.brivitro.print.transmit.bean.SheetList
import com.brivitro.print.transmit.bean.print.PrintComplete
import com.brivitro.print.transmit.bean.print.PrintSend
import com.brivitro.print.transmit.bean.print.PrintSuccess
import com.brivitro.print.transmit.callback.PrintCallback
import com.brivitro.print.transmit.exception.PrintException
import com.brivitro.print.transmit.parser.IPrintDataParser
import com.dalvitra.testing.FakePrinter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrintTest {

    /** One sheet a bill: a line at x = the bill's number. */
    private val parser = object : IPrintDataParser<Int> {
        // Each bill becomes a single 608 x 400 sheet with a vertical line at x = bill number, so
        // the printer's text shows which bill came first.
        override fun parse(data: Int) = SheetList(
            "bill$data",
            listOf(Sheet(608, 400, SheetExtrasModel(), listOf(LineModel(Point(data, 0), Point(data, 50), 2))))
        )
    }

    /**
     * Records the callbacks as short strings in arrival order. `done` is set only on complete,
     * which is what `print` waits for.
     */
    private class Events : PrintCallback {
        val log = mutableListOf<String>()
        var done = false
        override fun onPrintStart(id: String) { log.add("start") }
        override fun onPrintSend(printSend: PrintSend) {}
        override fun onPrintSuccess(printSuccess: PrintSuccess) { log.add("success ${printSuccess.successNum}") }
        override fun onPrintFail(e: PrintException) { log.add("fail ${e.code}") }
        override fun onPrintComplete(printComplete: PrintComplete) { log.add("complete"); done = true }
    }

    /**
     * Polls for up to 10 seconds. Each round idles the main looper so queued callbacks run. The
     * final assert fails the test if the condition never became true.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /**
     * The connect callback stays registered, and it flags success only for this MAC, so
     * connections made by other calls cannot release the wait.
     */
    private fun connect(name: String, mac: String): FakePrinter {
        val printer = FakePrinter.install(name, mac)
        var connected = false
        Bluetooth.getInstance().addConnectCallback(object : ConnectCallback {
            override fun onConnectStart(mac: String) {}
            override fun onConnectSuccess(info: ConnectInfo) { if (info.mac == mac) connected = true }
            override fun onConnectFail(e: ConnectException) {}
            override fun onDisConnect(mac: String) {}
        })
        Bluetooth.getInstance().connectSingle(mac)
        until { connected }
        return printer
    }

    /**
     * Bills are handed over in argument order, each parsed by `parser`. The returned log holds
     * everything recorded up to and including complete.
     */
    private fun print(mac: String, vararg bills: Int): List<String> {
        val events = Events()
        Print.with(mac).setPreviewEnabled(false).addPrintCallback(events).addData(bills.toList(), parser).print()
        until { events.done }
        return events.log
    }

    @Test
    fun twoSheetJobReachesThePrinterInOrder() {
        val printer = connect("QR-380A", "00:11:22:33:44:01")
        // Two bills give two success events, with counts 1 and 2, between start and complete.
        assertEquals(listOf("start", "success 1", "success 2", "complete"), print("00:11:22:33:44:01", 11, 22))
        val text = printer.receivedText()
        // The index of bill 11's line must be at least 0 (present) and below that of bill 22's
        // line. The received text is the failure message.
        assertTrue(text, text.indexOf("LINE 11 0 11 50 2") in 0 until text.indexOf("LINE 22 0 22 50 2"))
        // Splitting on "PRINT\r\n" yields one more piece than there are occurrences, so this
        // asserts exactly one PRINT per sheet.
        assertEquals(2, text.split("PRINT\r\n").size - 1)
    }

    @Test
    fun printerStatusAndLostLinkEndTheJobWithTheirCode() {
        // Each case is a printer name, a fake status and the expected failure code. Lid open is
        // -2, no paper -3, overheat -4, and low battery -5, which is checked only for QR-380A.
        val cases = listOf(
            Triple("QR-380A", FakePrinter.State.NO_PAPER, -3),
            Triple("QR-380A", FakePrinter.State.LID_OPEN, -2),
            Triple("QR-380A", FakePrinter.State.OVERHEAT, -4),
            Triple("QR-380A", FakePrinter.State.LOW_BATTERY, -5),
            Triple("ZK-T1", FakePrinter.State.NO_PAPER, -3),
            Triple("ZK-T1", FakePrinter.State.LID_OPEN, -2),
            Triple("ZK-T1", FakePrinter.State.OVERHEAT, -4),
            Triple("HM-A300", FakePrinter.State.NO_PAPER, -3),
            Triple("HM-A300", FakePrinter.State.LID_OPEN, -2),
            Triple("SPRT-L31", FakePrinter.State.LID_OPEN, -2),
            Triple("SPRT-L31", FakePrinter.State.NO_PAPER, -3)
        )
        cases.forEachIndexed { i, (name, state, code) ->
            val mac = "00:11:22:33:55:%02d".format(i)
            val printer = connect(name, mac).apply { setState(state) }
            assertEquals("$name $state", listOf("start", "fail $code", "complete"), print(mac, 1))
            // A printer in a failing state must never receive a PRINT command.
            assertFalse(printer.receivedText().contains("PRINT"))
        }
        val mac = "00:11:22:33:66:01"
        connect("ZK-T1", mac)
        // After the link is dropped, the job starts and then ends with code -1.
        Bluetooth.getInstance().disconnect(mac, true)
        assertEquals(listOf("start", "fail -1", "complete"), print(mac, 1))
    }
}
