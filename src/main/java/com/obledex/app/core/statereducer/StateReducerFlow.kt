package com.obledex.app.core.statereducer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

interface StateReducerFlow<STATE, EVENT> : StateFlow<STATE> {
    fun handleEvent(event: EVENT)
    /**
     * The callback may suspend and may return null instead of a state.
     */
    fun updateState(callback: suspend (STATE) -> STATE?)
}

/**
 * Creates a [StateReducerFlow] using the given initial [initialState] as base state and [reduceState] callback that reduces events to state.
 * Optionally, also allows for an [onEvent] callback.
 */
fun <STATE, EVENT> StateReducerFlow(
    initialState: STATE,
    scope: CoroutineScope,
    reduceState: (STATE, EVENT) -> STATE?,
    onEvent: (EVENT, STATE, STATE) -> Unit = { _, _, _ -> },
): StateReducerFlow<STATE, EVENT> {
    return StateReducerFlowImpl(
        initialState = initialState,
        reduceState = reduceState,
        onEvent = onEvent,
        scope = scope,
    )
}

/**
 * Events and state updates are queued and applied one at a time, in the order they came, in
 * scope; an update whose callback gives null leaves the state as it is.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
private class StateReducerFlowImpl<STATE, EVENT>(
    initialState: STATE,
    reduceState: (STATE, EVENT) -> STATE?,
    onEvent: (EVENT, STATE, STATE) -> Unit,
    scope: CoroutineScope,
    private val inputs: Channel<suspend (STATE) -> STATE?> = Channel(Channel.UNLIMITED),
) : StateReducerFlow<STATE, EVENT>,
    StateFlow<STATE> by inputs.receiveAsFlow()
        .runningFoldNotNull(initialState, { state, input -> input(state) })
        .stateIn(scope, SharingStarted.Eagerly, initialState) {

    // onEvent runs for every event; one that reduces to null leaves the state as it is (next = prev).
    private val reduce: suspend (EVENT, STATE) -> STATE? = { event, state ->
        reduceState(state, event).also { onEvent(event, state, it ?: state) }
    }

    override fun handleEvent(event: EVENT) {
        inputs.trySend { state -> reduce(event, state) }
    }

    override fun updateState(callback: suspend (STATE) -> STATE?) {
        inputs.trySend(callback)
    }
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
