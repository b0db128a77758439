package com.elrerex.app.ibu.util

/**
 * Returns null when the stack trace is empty; otherwise, its first element's class name.
 */
fun Throwable.callerClassName(): String? = stackTrace.firstOrNull()?.className
