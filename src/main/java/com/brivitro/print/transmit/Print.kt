/*
 * Runs one print job in three stages: configuration, then parsing and command building on a
 * background thread, then sending on the main thread. The setters and addData fill state that
 * print reads later, so they must be called before print. Every callback is posted to the main
 * looper, so listeners receive parse and print events there, in the order they were posted. Job
 * chains RealPrint calls so that each sheet is sent only after the one before it succeeded.
 */
package com.brivitro.print.transmit

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.cpcl.cpclPage
import com.brivitro.print.transmit.bean.DeviceInfo
import com.brivitro.print.transmit.bean.ParseInfo
import com.brivitro.print.transmit.bean.PrintData
import com.brivitro.print.transmit.bean.PrintDataInfo
import com.brivitro.print.transmit.bean.Sheet
import com.brivitro.print.transmit.bean.SheetList
import com.brivitro.print.transmit.bean.print.PrintComplete
import com.brivitro.print.transmit.bean.print.PrintSend
import com.brivitro.print.transmit.bean.print.PrintSuccess
import com.brivitro.print.transmit.bluetooth.RealPrint
import com.brivitro.print.transmit.callback.ParseCallback
import com.brivitro.print.transmit.callback.PrintCallback
import com.brivitro.print.transmit.callback.internal.InternalPrintCallback
import com.brivitro.print.transmit.exception.PrintException
import com.brivitro.print.transmit.interceptor.LanguageInterceptor
import com.brivitro.print.transmit.interceptor.ModelInterceptor
import com.brivitro.print.transmit.parser.IPrintDataParser

/**
 * One print job to the printer at mac: the added data is parsed off the main thread, each sheet is
 * fitted to the printer and turned into CPCL, then the sheets are sent one after another through
 * RealPrint. With preview on, the data is only parsed (the ParseInfo holds the sheets).
 */
class Print private constructor(private val mac: String) {

    /**
     * sortType is the parser's simple class name, passed to onParseBegin and onParseEnd. parse
     * calls the parser with one item of data.
     */
    private class Group(val sortType: String, val data: List<Any?>, val parse: (Any?) -> SheetList)

    /**
     * All callbacks and Job run on the main thread through this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val printCallbacks = mutableListOf<PrintCallback>()
    private val parseCallbacks = mutableListOf<ParseCallback>()
    private val groups = mutableListOf<Group>()
    private var previewEnabled = false

    fun setPreviewEnabled(enabled: Boolean) = apply { previewEnabled = enabled }

    fun addPrintCallback(callback: PrintCallback) = apply { printCallbacks.add(callback) }

    fun addParseCallback(callback: ParseCallback) = apply { parseCallbacks.add(callback) }

    fun <B> addData(data: List<B>, parser: IPrintDataParser<B>) = apply {
        // Under erasure the cast checks nothing. It holds because the lambda is only ever called
        // with items of data, which are B.
        @Suppress("UNCHECKED_CAST")
        groups.add(Group(parser.javaClass.simpleName, data) { parser.parse(it as B) })
    }

    fun print() {
        // An invalid MAC or any other lookup error gives a null name. DeviceInfo.of then derives
        // maker and model from that null.
        val name = try {
            BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(mac)?.name
        } catch (e: Exception) {
            null
        }
        val deviceInfo = DeviceInfo.of(mac, name)
        Thread {
            val sheetLists = parse()
            // In preview no command is built or sent. The sheets reach listeners only through the
            // sheetList of onParseSuccess.
            if (!previewEnabled) {
                // The interceptors are built once per job and shared by every sheet.
                val language = LanguageInterceptor(deviceInfo)
                val model = ModelInterceptor(deviceInfo.manufacturer, deviceInfo.model)
                // Each sheet keeps the identifier of its item; for example, bills of 2 and 1
                // sheets give 3 entries.
                val jobs = sheetLists.flatMap { list ->
                    list.sheets.map { list.identifier to PrintData(it, it.toCommand(language, model)) }
                }
                // Job starts on the main thread, so RealPrint is called from there.
                handler.post { Job(deviceInfo, jobs).start() }
            }
        }.start()
    }

    private fun parse(): List<SheetList> {
        val result = mutableListOf<SheetList>()
        groups.forEach { group ->
            post { parseCallbacks.forEach { it.onParseBegin(group.sortType) } }
            group.data.forEachIndexed { index, item ->
                val info = ParseInfo(mac, index + 1, group.data.size, item)
                post { parseCallbacks.forEach { it.onParseStart(info) } }
                // A failing item is left out of the result and reported, and parsing goes on with
                // the next item. Only sheets that parsed are ever sent.
                try {
                    val sheetList = group.parse(item)
                    result.add(sheetList)
                    val parsed = ParseInfo(mac, index + 1, group.data.size, item, sheetList)
                    post { parseCallbacks.forEach { it.onParseSuccess(parsed); it.onParseComplete(parsed) } }
                } catch (e: Exception) {
                    post { parseCallbacks.forEach { it.onParseFail(info, e); it.onParseComplete(info) } }
                }
            }
            post { parseCallbacks.forEach { it.onParseEnd(group.sortType) } }
        }
        // The result follows the order of groups, then the order of items within each group.
        return result
    }

    /**
     * The sheet's models, each through the language then the model interceptor (either may drop
     * it), in one CPCL page.
     */
    private fun Sheet.toCommand(language: LanguageInterceptor, model: ModelInterceptor): ByteArray {
        // A model that either interceptor turns into null is dropped. The model interceptor sees
        // whatever the language interceptor returned, which may be a replacement model.
        val fitted = models.mapNotNull {
            language.proceed(Chain(pageWidth, pageHeight, sheetExtrasModel, it))
                ?.let { m -> model.proceed(Chain(pageWidth, pageHeight, sheetExtrasModel, m)) }
        }
        return cpclPage(pageWidth, pageHeight, fitted, sheetExtrasModel.charset)
    }

    private fun post(block: () -> Unit) {
        handler.post(block)
    }

    /**
     * Sends the sheets in order on the main thread; the first failure ends the job.
     */
    private inner class Job(
        private val deviceInfo: DeviceInfo,
        private val sheets: List<Pair<String, PrintData>>
    ) : InternalPrintCallback {
        private var successNum = 0

        /**
         * An empty job fires only onPrintComplete, with 0 of 0, and never onPrintStart.
         */
        fun start() {
            if (sheets.isNotEmpty()) {
                printCallbacks.forEach { it.onPrintStart(mac) }
                send(0)
            } else {
                complete()
            }
        }

        private fun send(index: Int) {
            val (identifier, data) = sheets[index]
            // The position passed is 1-based; this Job receives the result callbacks.
            RealPrint(deviceInfo, PrintDataInfo(identifier, data, index + 1, sheets.size), PRINT_TIMEOUT, this)
        }

        override fun onInternalPrintStart(id: String, printDataInfo: PrintDataInfo) {
            val send = with(printDataInfo) { PrintSend(id, identifier, currentAnyIndex, currentAnyTotalNum) }
            printCallbacks.forEach { it.onPrintSend(send) }
        }

        override fun onInternalPrintSuccess(id: String, printDataInfo: PrintDataInfo) {
            successNum++
            val success = PrintSuccess(id, printDataInfo.identifier, successNum, sheets.size)
            printCallbacks.forEach { it.onPrintSuccess(success) }
            // The 1-based position of the sheet just printed is also the 0-based index of the next
            // one. After sheet 2 of 3, sheets[2] is sent; after sheet 3 of 3, the job completes.
            if (printDataInfo.currentAnyIndex < sheets.size) send(printDataInfo.currentAnyIndex) else complete()
        }

        /**
         * No further sheet is sent after a failure. A failure on the 2nd of 3 sheets reports 1 of
         * 3 as complete.
         */
        override fun onInternalPrintFail(e: PrintException) {
            printCallbacks.forEach { it.onPrintFail(e) }
            complete()
        }

        private fun complete() {
            val complete = PrintComplete(mac, successNum, sheets.size)
            printCallbacks.forEach { it.onPrintComplete(complete) }
        }
    }

    companion object {
        /** How long the data of one sheet may take to write. */
        private const val PRINT_TIMEOUT = 10_000L

        /**
         * Each call makes a new Print, so jobs share no callbacks or data.
         */
        @JvmStatic
        fun with(mac: String): Print = Print(mac)
    }
}
