/*
 * Holds one element's layout and styling as a plain value object, with geometry, text,
 * barcode-style and image fields side by side and no behavior of its own.
 */
package com.brivitro.print.console.model.cpcl

/**
 * Only geometry, data and srcImg are var and can change in place; change any other field through
 * copy(). Equality compares every constructor field. Only filter, paramKey, printElementType,
 * justifyContent and alignItems may be null.
 */
data class PrintElement (
    var x: Double,
    var y: Double,
    var width: Double,
    var height: Double,
    var lineHeight : Double,
    var lineWidth : Double,
    var lineX : Double,
    var lineY : Double,
    var data: String,
    val alias : String,
    val borderType : String,
    val category : Int,
    val codeTextShow : Boolean,
    val codeType : String,
    val color : String,
    val filter : String?,
    val correctLevel : Int,
    val fontFamily : String,
    val fontSize : Int,
    val fontHeight : Int,
    val fontStyle : String,
    val fontWeight : String,
    val id : String,
    val layerDisplay : Boolean,
    val letterSpacing : Double,
    val nodeType : String,
    val opacity : Double,
    val paramKey : String?,
    val printElementType : String?,
    val rotate : Int,
    var srcImg: String,
    val srcImgBase64 : String,
    val justifyContent: String?,
    val alignItems: String?,
    val underline: String,
    val bg: String
)
