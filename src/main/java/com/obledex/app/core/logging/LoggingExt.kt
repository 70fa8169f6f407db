/*
 * Builds Logger instances named after the receiver: a Class receiver supplies the simple name of
 * the class it represents, and any other receiver supplies its runtime class's simple name.
 */
package com.obledex.app.core.logging

import kotlin.Lazy

fun Any.logger(): Lazy<Logger> {
    return if (this is Class<*>) {
        LazyLogger(Logger(simpleName))
    } else {
        LazyLogger(Logger(this.javaClass.simpleName))
    }
}

/**
 * Same naming as logger(), including the Class-receiver case.
 */
fun Any.eloLogger(): Lazy<Logger> {
    return if (this is Class<*>) {
        LazyLogger(Logger(simpleName))
    } else {
        LazyLogger(Logger(this.javaClass.simpleName))
    }
}

/**
 * Unlike the lazy variants, this creates the Logger at once, and a String receiver is used
 * verbatim as the name.
 */
fun Any.EloLogger(level: LogLevel? = null, marker: Marker? = null): Logger {
    return when (this) {
        is Class<*> -> {Logger(simpleName!!, marker)}
        is String -> {Logger(this, marker)}
        else -> {Logger(this.javaClass.simpleName, marker)}
    }.also {
        it.level = level ?: LogLevel.Verbose
    }
}
