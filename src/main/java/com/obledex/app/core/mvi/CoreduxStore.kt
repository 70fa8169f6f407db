package com.obledex.app.core.mvi

import com.obledex.app.core.logging.EloLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Internal implementation of [Store] that is handed out to clients
 */
private class CoreduxStore<S: Any, A: Any>(actionsDispatchChannel: SendChannel<A>,
                                           initialState: S,
                                           reducerCoroutineBuilder: ((S) -> Unit) -> Job) : Store<S, A> {

    override val state = MutableStateFlow(initialState)

    private val actionsDispatchChannel = actionsDispatchChannel

    init {
        // Started at construction so every state the reducer produces is pushed into the flow.
        reducerCoroutineBuilder { state.value = it }
    }

    override fun dispatch(action: A) {
        try {
            actionsDispatchChannel.trySend(action)
        } catch (cause: Throwable) {
            // Cancellation is dropped silently; any other failure is logged and the action is
            // lost.
            if (cause is CancellationException) {
                return
            }
            EloLogger(this).error(cause) { "unable to dispatch action" }
        }
    }
}
