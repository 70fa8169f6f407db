package com.obledex.app.core.statereducer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Creates a [StateReducerFlow] using the given initial [initialState] as base state and [reduceState] callback that reduces events to state.
 * Optionally, also allows for an [onEvent] callback.
 */
fun <STATE, EVENT> StateReducerFlow(
    initialState: STATE,
    scope: CoroutineScope,
    reduceState: (STATE, EVENT) -> STATE,
    onEvent: (EVENT, STATE, STATE) -> Unit = { _, _, _ -> },
): StateReducerFlow<STATE, EVENT> {
    return StateReducerFlowImpl(
        initialState = initialState,
        reduceState = reduceState,
        onEvent = onEvent,
        scope = scope,
    )
}

/** Like runningFold, but values for which [operation] returns null are skipped. */
private fun <T, R> Flow<T>.runningFoldNotNull(initial: R, operation: suspend (acc: R, T) -> R?): Flow<R> {
    // Emits the initial value first, so collectors always start from it before any upstream value.
    val running = this
    return flow {
        var accumulator = initial
        emit(accumulator)
        running.collect { value ->
            var result = operation(accumulator, value) ?: return@collect
            accumulator = result
            emit(accumulator)
        }
    }
}
