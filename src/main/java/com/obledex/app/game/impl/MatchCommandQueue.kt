/*
 * Serializes match commands sent through the session manager. execute() and invoke() place entries
 * on a bounded channel, and a single consumer coroutine started in init sends them one at a time
 * in arrival order, waiting for each reply before taking the next. Commands from invoke() are also
 * registered by commandId in matchCommandMap under the mutex, so cancelAll() can drop those for a
 * match key; the consumer checks that registration before and after sending. A settings flag
 * bypasses the queue entirely, and the reified extensions add typed wrappers over both entry
 * points.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.Settings
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.reflect.KClass
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Passes T as the only awaited event class and casts the event data to T; the cast is reified and
 * checked, so data of another type throws here instead of reaching the caller.
 */
suspend inline fun <reified T : Any> MatchCommandQueue.invoke(matchKey: MatchKey, command: Command): TypedEvent<T> {
    val raw = invoke(matchKey, command, T::class)
    return TypedEvent(raw, raw.data as T)
}


/**
 * A failure keeps its original exception; the IllegalStateException fallback is used only when the
 * result carries neither a value nor an exception.
 */
inline fun <reified T : Any> MatchCommandQueue.execute(matchKey: MatchKey?, command: Command, crossinline callback: (Result<TypedEvent<T>>) -> Unit) {
    execute(matchKey, command, T::class) { result ->
        val raw = result.getOrNull()
        val typedEvent = if (raw == null) {
            result.exceptionOrNull()
                ?.let { Result.failure(it) }
        } else {
            Result.success(TypedEvent(raw, raw.data as T))
        }
        callback(typedEvent ?: Result.failure(IllegalStateException()))
    }
}

class MatchCommandQueue(
    private val sessionManager: SessionManager,
    private val settings: Settings,
    private val applicationScope: ApplicationScope,
    private val buildFlavor: BuildFlavor,
) {
    private val logger: Logger = EloLogger()
    /**
     * Holds at most 200 pending entries; when it is full, trySend fails and both entry points
     * report an IllegalStateException instead of suspending.
     */
    private val queue = Channel<Entry>(200)
    /**
     * Registered invoke() commands keyed by commandId. An id that is absent when the consumer
     * checks it counts as cancelled. Access is guarded by mutex because invoke(), cancelAll() and
     * the consumer run in different coroutines.
     */
    private val matchCommandMap = mutableMapOf<String, MatchCommand>()
    private val mutex = Mutex()

    init {
        // Runs for the life of applicationScope. consume cancels the channel when this loop ends,
        // and every later trySend then fails.
        applicationScope.launch {
            queue.consume {
                for (entry in queue) {
                    try {
                        // Entries without a callback come from invoke() and are dropped once cancelled via cancelAll()
                        var valid = true
                        if (entry.callback == null) {
                            // A missing id means cancelAll() ran, or the caller's invoke() was
                            // cancelled and removed it, while the entry was still queued; the
                            // command is then never sent.
                            valid = mutex.withLock { matchCommandMap.containsKey(entry.command.commandId) }
                        }
                        if (!valid) {
                            logger.info { "invoking command ${entry.command.name}[${entry.command.commandId}] -> command has been cancelled" }
                            entry.resumeWithException(
                                CommandCancelledException("command ${entry.command.name}[${entry.command.commandId}] has been canceled")
                            )
                        } else {
                            if (entry.clazzes.isEmpty()) {
                                logger.error { "invoking command ${entry.command.name}[${entry.command.commandId}]; no event classes!!!" }
                            }
                            logger.info { "invoking command ${entry.command.name}[${entry.command.commandId}]; awaiting ${entry.clazzes.joinToString { it.simpleName ?: "<null>" }}; ${entry.command.data}" }
                            // Suspends the consumer until one of the awaited event classes
                            // arrives, so the next entry is not sent before this one is answered.
                            val event = sessionManager.invoke(entry.command, true, *entry.clazzes)
                            valid = true
                            if (entry.callback == null) {
                                // Removing the id here both deregisters the finished command and
                                // detects a cancelAll() that ran while it was in flight; in that
                                // case the command was sent, but the caller still receives
                                // CommandCancelledException.
                                valid = mutex.withLock { matchCommandMap.remove(entry.command.commandId) != null }
                            }
                            // A continuation is already completed when the calling coroutine was
                            // cancelled while waiting, and the event is then only logged. Callback
                            // entries always report false, so they always reach resume().
                            if (!entry.isCompleted) {
                                if (valid) {
                                    logger.info { "invoking command ${entry.command.name}[${entry.command.commandId}] -> resuming with event ${event.name} ${event.data}" }
                                    entry.resume(event)
                                } else {
                                    logger.info { "invoking command ${entry.command.name}[${entry.command.commandId}] -> command has been cancelled" }
                                    entry.resumeWithException(
                                        CommandCancelledException("command ${entry.command.name}[${entry.command.commandId}] has been cancelled")
                                    )
                                }
                            } else {
                                logger.info { "invoking command ${entry.command.name}[${entry.command.commandId}] -> got event ${event.name} ${event.data}" }
                            }
                        }
                    } catch (t: Throwable) {
                        // Any failure, including one from the session call, deregisters the
                        // command and fails the caller, unless its continuation has already
                        // finished.
                        logger.error(t) { "unable to invoke command ${entry.command.name}[${entry.command.commandId}] (awaiting ${entry.clazzes.joinToString { it.simpleName ?: "<null>" }}) " }
                        mutex.withLock { matchCommandMap.remove(entry.command.commandId) }
                        if (!entry.isCompleted) {
                            entry.resumeWithException(t)
                        }
                    }
                }
            }
        }
    }

    fun execute(
        matchKey: MatchKey?,
        command: Command,
        vararg clazzes: KClass<*>,
        callback: (Result<Event>) -> Unit,
    ) {
        // With the flag off, each command is launched on its own, so no ordering between commands
        // is kept; results still arrive through the callback.
        if (!settings.getBoolean("use_match_command_queue", true)) {
            applicationScope.launch {
                try {
                    val event = sessionManager.invoke(command, clazzes = *clazzes)
                    callback(Result.success(event))
                } catch (t: Throwable) {
                    callback(Result.failure(t))
                }
            }
        } else {
            logger.info {
                val data = command.data
                if (data is RemoteMatchApi.ProcessMoveData) {
                    "execute: ${command.name}[${command.commandId}]: move=${data.move}"
                } else {
                    "execute: ${command.name}[${command.commandId}]"
                }
            }
            try {
                // A failed send is turned into an exception and caught below, so the callback
                // receives the failure synchronously on the calling thread.
                val result = queue.trySend(Entry(matchKey, command, clazzes, callback = callback))
                if (!result.isSuccess) {
                    logger.warn { "unable to invoke command $command; queue is full" }
                    throw IllegalStateException("unable to invoke command; queue is full")
                }
            } catch (t: Throwable) {
                callback(Result.failure(t))
            }
        }
    }

    suspend fun invoke(matchKey: MatchKey?, command: Command, vararg clazzes: KClass<*>): Event {
        if (!settings.getBoolean("use_match_command_queue", true)) {
            return sessionManager.invoke(command, clazzes = *clazzes)
        }
        logger.info { "invoke: ${command.name}[${command.commandId}]" }
        val matchCommand = MatchCommand(matchKey, command)
        // Registering before enqueueing ensures the consumer finds the id valid when it dequeues
        // the entry.
        mutex.withLock { matchCommandMap[command.commandId] = matchCommand }

        try {
            // An exception thrown inside this block, such as the full-queue case, propagates out
            // of suspendCancellableCoroutine to the catch below.
            return suspendCancellableCoroutine<Event> { continuation ->
                val result = queue.trySend(Entry(matchKey, command, clazzes, continuation = continuation))
                if (!result.isSuccess) {
                    logger.warn { "unable to invoke command $command; queue is full" }
                    throw IllegalStateException("unable to invoke command; queue is full")
                }
            }
        } catch (t: Throwable) {
            // Also reached when the caller is cancelled. Example: the caller is cancelled while
            // two earlier entries are pending, its id is removed here, and the consumer later
            // finds the id missing and never sends the command.
            mutex.withLock { matchCommandMap.remove(command.commandId) }
            throw t
        }
    }

    /**
     * Affects only invoke() commands: queued ones are skipped when dequeued, and one in flight is
     * answered with CommandCancelledException. A null matchKey matches only commands registered
     * with a null key.
     */
    suspend fun cancelAll(matchKey: MatchKey?) {
        logger.info { "cancelAll: $matchKey" }
        mutex.withLock {
            matchCommandMap.values.removeAll { it.matchKey == matchKey }
        }
    }

    /**
     * One queued request; the callers in this class set either continuation (from invoke()) or
     * callback (from execute()), never both.
     */
    private data class Entry(
        val matchKey: MatchKey?,
        val command: Command,
        val clazzes: Array<out KClass<*>>,
        val continuation: CancellableContinuation<Event>? = null,
        val callback: ((Result<Event>) -> Unit)? = null,
    ) {
        val isCompleted: Boolean
            get() = continuation?.isCompleted ?: false

        /**
         * The completion check avoids resuming a continuation a second time, which would throw if
         * it had already been resumed.
         */
        fun resumeWithException(exception: Throwable) {
            if (continuation != null && !continuation.isCompleted) {
                continuation.resumeWithException(exception)
            }
            callback?.invoke(Result.failure(exception))
        }

        fun resume(event: Event) {
            if (continuation != null && !continuation.isCompleted) {
                continuation.resume(event)
            }
            callback?.invoke(Result.success(event))
        }

        /**
         * Hand-written so that clazzes is compared by content; a data class's generated equals
         * would compare the array by reference. matchKey and callback take no part in equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Entry

            if (command != other.command) return false
            if (!clazzes.contentEquals(other.clazzes)) return false
            if (continuation != other.continuation) return false

            return true
        }

        override fun hashCode(): Int {
            var result = command.hashCode()
            result = 31 * result + clazzes.contentHashCode()
            result = 31 * result + (continuation?.hashCode() ?: 0)
            return result
        }
    }

    private data class MatchCommand(
        val matchKey: MatchKey?,
        val command: Command,
    ) {
        /**
         * Identity depends on the commandId alone, the same key that matchCommandMap uses.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as MatchCommand

            if (command.commandId != other.command.commandId) return false

            return true
        }

        override fun hashCode(): Int {
            return command.commandId.hashCode()
        }
    }
}
