package com.brivitro.print.core.ext

import android.app.Application

/**
 * The running process's Application, as the platform's ActivityThread holds it.
 */
fun getApplication(): Application =
    Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
