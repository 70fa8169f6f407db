/*
 * Queues log calls on an unlimited channel that one coroutine, launched when the object
 * initialises, drains in send order, so callers never format or write messages themselves. For
 * each event the consumer asks the current tree whether it is loggable and only then formats it. A
 * non-null marker's name is prefixed in brackets before the message reaches the tree. Trees are
 * installed through plant: the first one replaces the default stdout tree, and later ones are
 * gathered into a CompositeLoggingTree. Exceptions raised while formatting or writing are reported
 * on the stdout tree rather than ending the loop.
 */
package com.obledex.app.core.logging

import com.obledex.app.core.coroutines.DisposableCoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object LoggingForest {
    /**
     * Kept apart from tree so failures can still be reported here after plant has replaced the
     * default.
     */
    private val systemOutLoggingTree = SystemOutLoggingTree()
    private var tree: LoggingTree = systemOutLoggingTree
    /**
     * Receiver for Callback lambdas; any throwable found while formatting is discarded, and a null
     * message becomes "".
     */
    private val logFormatter = object : LogFormatter {
        override fun format(format: String, vararg arguments: Any?): String {
            return MessageFormatter.arrayFormat(format, *arguments).message ?: ""
        }
    }

    /**
     * Holds a log call unformatted, so formatting work runs on the consumer only for events the
     * tree accepts.
     */
    private sealed class LogEvent {
        abstract val tag: String
        abstract val level: LogLevel
        abstract val marker: Marker?

        data class Callback(
            override val tag: String,
            override val level: LogLevel,
            override val marker: Marker?,
            val throwable: Throwable?,
            val callback: LogFormatter.() -> String?,
        ): LogEvent()

        data class Format(
            override val tag: String,
            override val level: LogLevel,
            override val marker: Marker?,
            val format: String,
            val arguments: Array<out Any?>,
        ): LogEvent()
    }

    private val coroutineScope = DisposableCoroutineScope()
    /**
     * With UNLIMITED capacity, a full buffer never makes trySend in log() fail or suspend.
     */
    private val logChannel = Channel<LogEvent>(Channel.UNLIMITED)

    init {
        coroutineScope.launch {
            for (event in logChannel) {
                // check should log before formatting
                if (tree.isLoggable(tag = event.tag, event.level)) {
                    try {
                        when (event) {
                            is LogEvent.Callback -> {
                                // A callback returning null logs an empty message.
                                val message = event.callback.invoke(logFormatter) ?: ""
                                if (event.marker == null) {
                                    tree.log(
                                        tag = event.tag,
                                        level = event.level,
                                        throwable = event.throwable,
                                        message = message,
                                    )
                                } else {
                                    // For example, a marker named "NET" with the message "sent"
                                    // produces "[NET] sent".
                                    tree.log(
                                        tag = event.tag,
                                        level = event.level,
                                        throwable = event.throwable,
                                        message = "[${event.marker.name}] $message",
                                    )
                                }
                            }

                            is LogEvent.Format -> {
                                // The throwable forwarded below comes from this formatting result,
                                // because Format events carry no separate throwable.
                                val message = MessageFormatter.arrayFormat(event.format, *event.arguments)
                                if (event.marker == null) {
                                    tree.log(
                                        tag = event.tag,
                                        level = event.level,
                                        throwable = message.throwable,
                                        message = message.message ?: "",
                                    )
                                } else {
                                    tree.log(
                                        tag = event.tag,
                                        level = event.level,
                                        throwable = message.throwable,
                                        message = "[${event.marker.name}] ${message.message ?: ""}",
                                    )
                                }
                            }
                        }
                    } catch (e: Throwable) {
                        // Swallowing the error here keeps the for-loop alive; the event that
                        // failed is dropped.
                        systemOutLoggingTree.log(
                            tag = "LoggingForest",
                            LogLevel.Error,
                            throwable = e,
                            message = "unable to log message"
                        )
                    }
                }
            }
        }
    }

    /**
     * Lets callers skip building expensive arguments when the tree would reject them anyway.
     */
    fun isLoggable(tag: String, level: LogLevel): Boolean {
        return tree.isLoggable(tag, level)
    }

    /**
     * Returns immediately after queueing; run { } discards the ChannelResult so the function
     * returns Unit.
     */
    fun log(tag: String, level: LogLevel, marker: Marker? = null, throwable: Throwable? = null, callback: LogFormatter.() -> String?): Unit = logChannel.trySend(
        LogEvent.Callback(
            tag = tag,
            level = level,
            marker = marker,
            throwable = throwable,
            callback = callback,
        )
    ).run { }

    fun log(tag: String, level: LogLevel, format: String, vararg arguments: Any?): Unit = logChannel.trySend(
        LogEvent.Format(
            tag = tag,
            level = level,
            marker = null,
            format = format,
            arguments = arguments
        )
    ).run { }

    fun log(tag: String, level: LogLevel, marker: Marker, format: String, vararg arguments: Any?): Unit = logChannel.trySend(
        LogEvent.Format(
            tag = tag,
            level = level,
            marker = marker,
            format = format,
            arguments = arguments
        )
    ).run { }

    fun plant(tree: LoggingTree) {
        // The current tree is captured so the else branch can move it into the composite.
        when (val old = this.tree) {
            is SystemOutLoggingTree -> {
                // The first planted tree replaces stdout output entirely.
                this.tree = tree
            }
            is CompositeLoggingTree -> {
                this.tree.let {
                    if (it is CompositeLoggingTree) {
                        it.plant(tree)
                    }
                }
            }
            else -> {
                // For example, planting A gives A; planting B then gives Composite(A, B); planting
                // C next reaches the branch above and adds C.
                this.tree = CompositeLoggingTree().also {
                    it.plant(old)
                    it.plant(tree)
                }
            }
        }
    }
}
