/*
 * Gathers what a script run needs: a callback for JavaScript-to-Java calls, function names grouped
 * by object name, and objects registered by name. The inject methods pass the loader, method name,
 * script and arguments to a JsInject, which is V8JsInject unless replaced. Setters and
 * registrations return the same loader for chaining, so they belong before any inject call. The
 * shared instance is lazily created with global set, while newInstance builds independent loaders.
 */
package com.brivitro.print.console.js

class JsLoader private constructor(val global: Boolean) {

    internal var callback: ((objectName: String, methodName: String, list: List<Any>) -> Any?)? = null

    /**
     * Names are appended, so registering the same function twice leaves a duplicate entry.
     */
    internal val injectFun = mutableMapOf<String, MutableList<String>>()
    internal val injectFunAny = mutableMapOf<String, Any>()
    /**
     * Object name used when function names are registered without one.
     */
    internal val defaultInjectObjectName = "DefaultInjectObjectName"

    internal var any: Any? = null

    private var inject: JsInject = V8JsInject()

    fun setJsInject(inject: JsInject): JsLoader {
        this.inject = inject
        return this
    }

    fun setJavaMethodCallback(block: (objectName: String, methodName: String, list: List<Any>) -> Any?): JsLoader {
        this.callback = block
        return this
    }


    /**
     * Replaces any object already registered under this name.
     */
    fun registerJavaMethod(objectName: String, any: Any) = run {
        injectFunAny[objectName] = any
        this
    }

    fun registerJavaMethod(objectName: String, funName: String) = run {
        injectFun.getOrPut(objectName, { mutableListOf() }).add(funName)
        this
    }

    fun registerJavaMethod(objectName: String, funNames: List<String>) = run {
        injectFun.getOrPut(objectName, { mutableListOf() }).addAll(funNames)
        this
    }

    fun registerJavaMethod(funNames: List<String>) = run {
        injectFun.getOrPut(defaultInjectObjectName, { mutableListOf() }).addAll(funNames)
        this
    }

    fun inject(methodName: String, script: String, vararg parameters: Any): Any? =
        inject.inject(this, methodName, script, parameters = parameters.toList().toTypedArray())

    /**
     * Unchecked cast, so a wrong T fails only where the caller uses the value.
     */
    fun <T> injectAs(methodName: String, script: String, vararg parameters: Any): T =
        inject.inject(this, methodName, script, parameters = parameters.toList().toTypedArray()) as T

    fun <T> injectAsOrNull(methodName: String, script: String, vararg parameters: Any): T? =
        inject.inject(this, methodName, script, parameters = parameters.toList().toTypedArray()) as T?


    companion object {

        fun newInstance(): JsLoader = JsLoader(false)

        // Shared by every caller, so registrations on it accumulate.
        val instance by lazy { JsLoader(true) }

    }

}
