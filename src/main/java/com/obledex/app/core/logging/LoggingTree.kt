/*
 * Sink contract: isLoggable is checked before formatting, then log receives the finished message.
 */
package com.obledex.app.core.logging

interface LoggingTree {
    fun isLoggable(tag: String, level: LogLevel): Boolean
    fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String)
}
