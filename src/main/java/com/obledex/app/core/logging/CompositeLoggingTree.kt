/*
 * Passes each log call to every planted tree that accepts the tag and level. isLoggable is true if
 * any tree accepts.
 */
package com.obledex.app.core.logging

public class CompositeLoggingTree : LoggingTree {

    /**
     * plant only appends; a tree planted twice receives each message twice.
     */
    private val trees = mutableListOf<LoggingTree>()
    override fun isLoggable(tag: String, level: LogLevel): Boolean =
        trees.any { it.isLoggable(tag, level) }

    override fun log(tag: String, level: LogLevel, throwable: Throwable?, message: String) {
        trees.filter { it.isLoggable(tag, level) }.forEach {
            it.log(tag, level, throwable, message)
        }
    }

    internal fun plant(tree: LoggingTree) {
        trees.add(tree)
    }
}
