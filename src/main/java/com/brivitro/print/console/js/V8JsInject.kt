/*
 * Runs a script in a fresh V8 runtime with the loader's Java callbacks registered, calls one of
 * its functions and converts the result. Every V8 handle created on the way is collected in values
 * and released before the runtime.
 */
package com.brivitro.print.console.js

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value

/**
 * JsInject on a V8 runtime of its own for each call. Names registered under the default object
 * name become global functions; an object's result comes back as its JSON text.
 */
class V8JsInject : JsInject {
    override fun inject(loader: JsLoader, methodName: String, script: String, vararg parameters: Any): Any? {
        val runtime = V8.createV8Runtime()
        val values = mutableListOf<V8Value>()
        fun objectFor(name: String): V8Object =
            if (name == loader.defaultInjectObjectName) runtime
            else V8Object(runtime).also { runtime.add(name, it); values.add(it) }
        try {
            loader.injectFun.forEach { (objectName, funNames) ->
                val target = objectFor(objectName)
                // A null loader.callback becomes one returning null, so the registered names stay
                // callable.
                funNames.forEach { target.registerJavaMethod(JsCallJava(objectName, it, loader.callback ?: { _, _, _ -> null }), it) }
            }
            loader.injectFunAny.forEach { (objectName, any) ->
                val target = objectFor(objectName)
                // methods also lists inherited public methods; those declared on Object are
                // skipped.
                any.javaClass.methods.filter { it.declaringClass != Any::class.java }.forEach {
                    target.registerJavaMethod(any, it.name, it.name, it.parameterTypes)
                }
            }
            // The script runs first so methodName is defined before it is called.
            runtime.executeVoidScript(script)
            val args = V8Array(runtime).also { values.add(it) }
            parameters.forEach {
                // Only Int, Double and Boolean keep their JS type; anything else, such as Long or
                // Float, is passed as its toString text.
                when (it) {
                    is Int -> args.push(it)
                    is Double -> args.push(it)
                    is Boolean -> args.push(it)
                    else -> args.push(it.toString())
                }
            }
            val result = runtime.executeFunction(methodName, args)
            // Numbers, booleans and strings are returned as they come.
            if (result !is V8Value) return result
            values.add(result)
            val json = runtime.getObject("JSON").also { values.add(it) }
            val jsonArgs = V8Array(runtime).push(result).also { values.add(it) }
            return json.executeStringFunction("stringify", jsonArgs)
        } finally {
            values.forEach { it.release() }
            // false keeps release from throwing over handles still open.
            runtime.release(false)
        }
    }
}
