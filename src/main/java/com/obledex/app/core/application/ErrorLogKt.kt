/*
 * Formats an error log entry as readable text: the zoned time, tag, level class name and message,
 * then the throwable's message and up to fifteen stack frames.
 */
@file:JvmName("ErrorLogKt")

package com.obledex.app.core.application

import com.obledex.app.core.utils.toZonedDateTime

fun ErrorLogData.asString(): String {
    return buildString {
        append(timestamp.toZonedDateTime().toString())
        append(" ")
        append(tag)
        append(" ")
        append(level::class.simpleName)
        append(" ")
        append(message)
        throwable?.let { throwable ->
            append('\n')
            throwable.message?.let { append("$it\n") }
            throwable.stackTrace
                .take(15)
                .forEach { append("$it\n") }
        }
    }
}
