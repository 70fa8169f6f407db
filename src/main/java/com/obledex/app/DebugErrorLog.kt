/*
 * Keeps log entries in memory as ErrorLogData, each stamped with a generated id and the clock
 * time, in a ring buffer sized by size, and exposes them through logs.
 */
package com.obledex.app

import com.obledex.app.core.application.ErrorLog
import com.obledex.app.core.application.ErrorLogData
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.logging.LoggingTree
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IdUtils

class DebugErrorLog(
    private val minLogLevel: LogLevel = LogLevel.Error,
    size: Int = 2500,
) : ErrorLog, LoggingTree {
    private val _logs = OverwritingRingBuffer<ErrorLogData>(size)

    override val logs: Iterable<ErrorLogData>
        get() = _logs.toIterable()

    /**
     * A level passes when it is declared at or after minLogLevel, so with the default Error,
     * levels with a lower ordinal are rejected.
     */
    override fun isLoggable(tag: String, level: LogLevel) = level.ordinal >= minLogLevel.ordinal

    override fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String) {
        val logData = ErrorLogData(IdUtils.generateId(), tag, level, throwable, message, EloClock.currentTimeMillis())
        _logs.enqueue(logData)
    }
}
