package com.brivitro.print.core.interceptor

import com.brivitro.print.core.interceptor.chain.Chain
import com.brivitro.print.core.models.BaseModel

/**
 * One step between a template's models and the printer: returns the model to print, another in its
 * place, or null to drop it.
 */
interface Interceptor {
    fun proceed(chain: Chain): BaseModel?
}
