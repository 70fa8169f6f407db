/*
 * Prints every message to standard output with an ISO instant timestamp, level and tag, followed
 * by any stack trace.
 */
package com.obledex.app.core.logging

import com.obledex.app.core.utils.EloClock
import org.threeten.bp.Instant
import org.threeten.bp.format.DateTimeFormatter

class SystemOutLoggingTree: LoggingTree {
    private val dateFormat = DateTimeFormatter.ISO_INSTANT
    override fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String) {
        // The clock value comes from EloClock, and the line reads as timestamp, space, level/tag,
        // colon, message.
        val message = "${dateFormat.format(Instant.ofEpochMilli(EloClock.currentTimeMillis()))} $level/$tag: $message"
        println(message)
        throwable?.printStackTrace(System.out)
    }

    override fun isLoggable(tag: String, level: LogLevel): Boolean {
        // Accepts every tag and level.
        return true
    }
}
