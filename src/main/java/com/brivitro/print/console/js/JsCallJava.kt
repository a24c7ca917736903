/*
 * Bridges a call from V8 JavaScript into a Kotlin lambda. Each call copies the supported primitive
 * arguments into a list and passes them, with the fixed object and method names, to the block. The
 * block's result goes back to V8.
 */
package com.brivitro.print.console.js

import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

class JsCallJava(
    private val objectName: String,
    private val methodName: String,
    private val block: (objectName: String, methodName: String, list: List<Any>) -> Any?,
) : JavaCallback {

    override fun invoke(receiver: V8Object, parameters: V8Array): Any? {
        val list = mutableListOf<Any>()
        for (index in 0 until parameters.length()) {
            // Arguments of any other V8 type are dropped, so list positions can shift relative to
            // the JavaScript arguments.
            when (parameters.getType(index)) {
                V8Value.INTEGER -> list.add(parameters[index] as Int)
                V8Value.DOUBLE -> list.add(parameters[index] as Double)
                V8Value.BOOLEAN -> list.add(parameters[index] as Boolean)
                V8Value.STRING -> list.add(parameters[index] as String)
                V8Value.BYTE -> list.add(parameters[index] as Byte)
            }
        }
        // A Unit result is turned into null, so a block with no return value hands JavaScript
        // nothing instead of a Kotlin Unit.
        return when (val o = block.invoke(objectName, methodName, list)) {
            is Unit -> null
            else -> o
        }
    }
}
