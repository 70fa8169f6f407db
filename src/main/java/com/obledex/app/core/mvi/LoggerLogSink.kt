/*
 * Formats store log entries into tagged lines carrying the milliseconds elapsed since that store
 * name's creation, and hands each line to a level method that a subclass implements. Entries go
 * into the sink channel. A single actor coroutine takes them in send order and keeps the per-name
 * start times and live counts, so only that coroutine touches these maps. A StoreCreated entry
 * must reach the sink before any other entry under the same name.
 */
package com.obledex.app.core.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor

/**
 * Together with FORMAT_CLOSE, this wraps the offset, so a message reads like "+250ms: Created".
 */
private const val FORMAT_OPEN = "+"
private const val FORMAT_CLOSE = "ms: "

abstract class LoggerLogSink(
    scope: CoroutineScope
) : LogSink {

    /**
     * The actor starts in the given scope as soon as the object is constructed and drains entries
     * until its channel is closed.
     */
    override val sink: SendChannel<LogEntry> = scope.actor {
        // Holds the creation time of each store name, which every later entry under that name is
        // measured from.
        val times = mutableMapOf<String, Long>()
        // Number of stores under each name that have been created and not yet finished.
        val live = mutableMapOf<String, Int>()

        for (entry in channel) {
            if (entry.event is LogEvent.StoreCreated) {
                // A second StoreCreated under a name that is still live overwrites the start time,
                // so offsets for both stores then count from the later creation.
                times[entry.storeName] = entry.time
                live[entry.storeName] = (live[entry.storeName] ?: 0) + 1
            }

            // For example, creation at 1000 and an event at 1250 give 250. A missing start time
            // throws out of the loop, so the actor stops and later entries are not processed.
            val timeDiff = (entry.time) - (times[entry.storeName]
                ?: throw IllegalStateException("No start event received for ${entry.storeName}"))

            log(entry.storeName, timeDiff, entry.event)

            // Removed only after logging, and only once the last store under that name finishes, so
            // Finished still gets its offset; any later event under that name then throws.
            if (entry.event is LogEvent.StoreFinished) {
                // The fallback of 1 makes a Finished with no count drop the name at once. With two
                // stores created as "Main", the first Finished leaves 1 and the second clears both
                // maps.
                val left = (live[entry.storeName] ?: 1) - 1
                if (left <= 0) {
                    times.remove(entry.storeName)
                    live.remove(entry.storeName)
                } else {
                    live[entry.storeName] = left
                }
            }
        }
    }

    /**
     * Picks the message text and level for each event type: exceptions go to error, creation and
     * finish to info, and all reducer and side-effect steps to debug. Only ReducerEvent.Exception
     * passes its throwable on, and the trailing let turns the result into Unit.
     */
    private fun log(
        storeName: String,
        timeDiff: Long,
        event: LogEvent
    ) = when (event) {
        is LogEvent.ErrorEvent -> logWithTimeDiff(storeName, timeDiff, "Exception: ${event.throwable}", logger = this::error)

        is LogEvent.StoreCreated -> logWithTimeDiff(storeName, timeDiff, "Created", logger = this::info)
        is LogEvent.StoreFinished -> logWithTimeDiff(storeName, timeDiff, "Finished", logger = this::info)

        is LogEvent.ReducerEvent.Start -> logWithTimeDiff(storeName, timeDiff, "[Reducer] Started", logger = this::debug)
        is LogEvent.ReducerEvent.DispatchState -> logWithTimeDiff(
            storeName,
            timeDiff,
            "[Reducer] Dispatching state: ${event.state}",
            logger = this::debug
        )
        is LogEvent.ReducerEvent.InputAction -> logWithTimeDiff(
            storeName,
            timeDiff,
            "[Reducer] Input action: ${event.action}, current state: ${event.state}",
            logger = this::debug
        )
        is LogEvent.ReducerEvent.Exception -> logWithTimeDiff(
            storeName,
            timeDiff,
            throwable = event.reason,
            log = "[Reducer] Exception: ${event.reason}",
            logger = this::error
        )
        is LogEvent.ReducerEvent.DispatchToSideEffects -> logWithTimeDiff(
            storeName,
            timeDiff,
            "[Reducer] Dispatching to side effects: ${event.action}",
            logger = this::debug
        )

        is LogEvent.SideEffectEvent.Start -> logWithTimeDiff(storeName, timeDiff, "[(SE) ${event.name}] Started", logger = this::debug)
        is LogEvent.SideEffectEvent.InputAction -> logWithTimeDiff(
            storeName,
            timeDiff,
            "[(SE) ${event.name}] Input action: ${event.action}",
            logger = this::debug
        )
        is LogEvent.SideEffectEvent.DispatchingToReducer -> logWithTimeDiff(
            storeName,
            timeDiff,
            "[(SE) ${event.name}] Dispatching action to reducer: ${event.action}",
            logger = this::debug
        )
        is LogEvent.SideEffectEvent.Custom -> logWithTimeDiff(storeName, timeDiff, "[(SE) ${event.name}] ${event.event}", logger = this::debug)
    }.let {  }

    // Tags may not contain spaces, so they are replaced with underscores.
    private fun logWithTimeDiff(
        storeName: String,
        timeDiff: Long,
        log: String,
        throwable: Throwable? = null,
        logger: (String, String, Throwable?) -> Unit,
    ) = logger(storeName.replace(' ', '_'), "$FORMAT_OPEN$timeDiff$FORMAT_CLOSE$log", throwable)

    /**
     * Logs a message at info level.
     */
    abstract fun info(tag: String, message: String, throwable: Throwable? = null)

    /**
     * Logs a message at warning level.
     */
    abstract fun warning(tag: String, message: String, throwable: Throwable? = null)

    /**
     * Logs a message at error level.
     */
    abstract fun error(tag: String, message: String, throwable: Throwable? = null)

    /**
     * Logs a message at debug level.
     */
    abstract fun debug(tag: String, message: String, throwable: Throwable? = null)
}
