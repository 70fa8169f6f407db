/*
 * The store is built in two steps: createStore makes one unlimited action channel, a log function
 * and a builder lambda, and hands them to CoreduxStore. CoreduxStore's init runs that lambda with
 * a callback that writes into its state flow, so the reducer coroutine is launched while the store
 * is being constructed. Both dispatch and every side effect write into the same channel. The
 * current state lives only inside the reducer coroutine, and side effects read it through an
 * accessor.
 */
package com.obledex.app.core.mvi

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Creates a store that starts reducing in scope at once and ends with it. Actions, dispatched or
 * sent by the side effects, are reduced one at a time in order; a null from reducer keeps the
 * state. After each action the side effects get it with the states before and after it. Each step
 * is written to logSinks.
 */
fun <S : Any, A : Any> createStore(
    scope: CoroutineScope,
    name: String,
    initialState: S,
    sideEffects: List<SideEffect<S, A>> = emptyList(),
    logSinks: List<LogSink> = emptyList(),
    reducer: (S, A) -> S?,
): Store<S, A> {
    // When there are no sinks, no entry is built and the clock is not read; otherwise every sink
    // gets the same entry through trySend, which does not suspend.
    val log: (LogEvent) -> Unit = { event ->
        if (logSinks.isNotEmpty()) {
            val entry = LogEntry(name, EloClock.currentTimeMillis(), event)
            logSinks.forEach { it.sink.trySend(entry) }
        }
    }
    // Because the buffer is unlimited, neither dispatch nor the side effects block on capacity,
    // and the reducer consumes their actions in arrival order.
    val actions = Channel<A>(Channel.UNLIMITED)
    return CoreduxStore(actions, initialState) { dispatchState ->
        scope.launch {
            log(LogEvent.StoreCreated)
            var currentState = initialState
            val inputs = sideEffects.map { sideEffect ->
                Channel<SideEffectInput<S, A>>(Channel.UNLIMITED).also { input ->
                    log(LogEvent.SideEffectEvent.Start(sideEffect.name))
                    with(sideEffect) {
                        // Side effects start before the reducer loop, so actions they send from
                        // onStart wait in the channel until the loop begins.
                        start(input, { currentState }, actions, SideEffectLogger { event -> log(event()) })
                    }
                }
            }
            log(LogEvent.ReducerEvent.Start)
            try {
                for (action in actions) {
                    log(LogEvent.ReducerEvent.InputAction(action, currentState))
                    val oldState = currentState
                    // If the reducer throws, the error is logged and rethrown wrapped with the old
                    // state and the action. That ends the loop, and the finally block still closes
                    // the side-effect inputs.
                    val newState = try {
                        reducer(oldState, action)
                    } catch (e: Throwable) {
                        log(LogEvent.ReducerEvent.Exception(e))
                        throw ReducerException(oldState, action, e)
                    }
                    // A null result leaves the state unchanged, so nothing is published and side
                    // effects receive the same old and new state.
                    if (newState != null) {
                        currentState = newState
                        log(LogEvent.ReducerEvent.DispatchState(newState))
                        dispatchState(newState)
                    }
                    log(LogEvent.ReducerEvent.DispatchToSideEffects(action))
                    // This runs after the state update, so side effects see the reduced state, and
                    // each input's unlimited buffer keeps send from suspending.
                    inputs.forEach { it.send(SideEffectInput(oldState, currentState, action)) }
                }
            } finally {
                // Closing each input lets a side effect's loop over that input end.
                inputs.forEach { it.close() }
                log(LogEvent.StoreFinished)
            }
        }
    }
}

/**
 * Internal implementation of [Store] that is handed out to clients
 */
private class CoreduxStore<S: Any, A: Any>(actionsDispatchChannel: SendChannel<A>,
                                           initialState: S,
                                           reducerCoroutineBuilder: ((S) -> Unit) -> Job) : Store<S, A> {

    override val state = MutableStateFlow(initialState)

    private val actionsDispatchChannel = actionsDispatchChannel

    init {
        // Each non-null reduced state goes into the flow, which skips any value equal to the
        // current one.
        reducerCoroutineBuilder { state.value = it }
    }

    override fun dispatch(action: A) {
        try {
            // Only thrown errors reach the catch below: a cancellation returns quietly, and any
            // other error is logged.
            actionsDispatchChannel.trySend(action)
        } catch (cause: Throwable) {
            if (cause is CancellationException) {
                return
            }
            EloLogger().error(cause) { "unable to dispatch action" }
        }
    }
}
