package com.brivitro.print.transmit.callback

import com.brivitro.print.transmit.bean.ParseInfo

/**
 * Parsing of the data added with one parser, on the main thread: begin and end around the group
 * (sortType names the parser), start, then success or fail, then complete for each item.
 */
interface ParseCallback {
    fun onParseBegin(sortType: String)

    fun onParseStart(parseInfo: ParseInfo)

    fun onParseSuccess(parseInfo: ParseInfo)

    fun onParseFail(parseInfo: ParseInfo, e: Exception)

    fun onParseComplete(parseInfo: ParseInfo)

    fun onParseEnd(sortType: String)
}
