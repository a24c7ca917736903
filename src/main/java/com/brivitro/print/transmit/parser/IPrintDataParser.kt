/*
 * Parses input of type B into a SheetList through parse.
 */
package com.brivitro.print.transmit.parser

import com.brivitro.print.transmit.bean.SheetList

interface IPrintDataParser<B> {
    fun parse(data: B): SheetList
}
