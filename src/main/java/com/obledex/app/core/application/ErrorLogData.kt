/*
 * Holds one logged error with its level and optional throwable, and turns it into a smaller
 * serializable form that keeps the tag, the message, an ISO-8601 UTC timestamp and a short stack
 * trace.
 */
package com.obledex.app.core.application

import com.obledex.app.core.logging.LogLevel
import org.threeten.bp.Instant

data class ErrorLogData(
    val id: String,
    val tag: String,
    val level: LogLevel,
    val throwable: Throwable?,
    val message: String,
    val timestamp: Long,
) {
    fun toLite(): ErrorLogDataLite {
        return ErrorLogDataLite(
            tag = tag,
            message = message,
            timestamp = Instant.ofEpochMilli(timestamp).toString(),
            throwable = throwable?.let { throwable ->
                buildString {
                    // The message line, if present, is followed by at most five stack frames, one
                    // per line.
                    throwable.message?.let { append("$it\n") }
                    throwable.stackTrace
                        .take(5)
                        .forEach { append("$it\n") }
                }
            },
        )
    }
}
