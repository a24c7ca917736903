package com.brivitro.print.console.js

/**
 * Runs script with the loader's Java methods registered, then calls its function methodName with
 * parameters and returns the result.
 */
interface JsInject {
    fun inject(loader: JsLoader, methodName: String, script: String, vararg parameters: Any): Any?
}
