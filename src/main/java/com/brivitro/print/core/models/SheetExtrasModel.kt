package com.brivitro.print.core.models

import java.nio.charset.Charset

/**
 * Sheet-wide settings: the charset text is sent in, and how a page narrower than 608 dots is placed
 * (0 left, 1 centre, 2 right).
 */
class SheetExtrasModel(val charset: Charset = Charset.forName("GBK"), val alignType: Int = 0)
