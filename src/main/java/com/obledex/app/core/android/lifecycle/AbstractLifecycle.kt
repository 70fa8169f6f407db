/*
 * Base lifecycle that keeps its current state in a state flow, starting at the given state or
 * Initialized. Events become states through getStateAfter, moveToState sets a state directly, and
 * dispose moves to Destroyed, which is the state isDisposed checks, so collectors see the latest
 * state.
 */
package com.obledex.app.core.android.lifecycle

import com.obledex.app.core.utils.Disposable

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

abstract class AbstractLifecycle(initialState: EloLifecycle.State? = null) : MutableEloLifecycle, Disposable {
    private val state = MutableStateFlow<EloLifecycle.State>(
        initialState ?: EloLifecycle.State.Initialized
    )

    override val currentState: EloLifecycle.State get() = state.value
    /**
     * Never returns normally, because collecting a state flow does not complete.
     */
    override suspend fun collect(collector: FlowCollector<EloLifecycle.State>): Nothing =
        state.collect(collector)

    override fun handleLifecycleEvent(event: EloLifecycle.Event) {
        state.value = EloLifecycle.State.getStateAfter(event)
    }

    override fun moveToState(state: EloLifecycle.State) {
        this.state.value = state
    }

    override val isDisposed: Boolean
        get() = state.value == EloLifecycle.State.Destroyed

    override fun dispose() {
        state.value = EloLifecycle.State.Destroyed
    }
}
