package com.obledex.app.core.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * Work that a store starts beside its reducer: it gets every reduced action with the states before
 * and after it, and sends actions of its own to the reducer through output.
 */
interface SideEffect<S : Any, A : Any> {
    val name: String

    fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<S, A>>,
        stateAccessor: () -> S,
        output: SendChannel<A>,
        logger: SideEffectLogger
    ): Job
}

/**
 * One reduced action with the states before and after it.
 */
data class SideEffectInput<out S, out A>(val oldState: S, val newState: S, val action: A)

/**
 * Passes a side effect's own events to the store's log sinks.
 */
fun interface SideEffectLogger {
    fun logSideEffectEvent(event: () -> LogEvent.SideEffectEvent)
}
