/*
 * Wraps a private lifecycle that callers drive through events, state moves and disposal, and
 * exposes it as a flow limited by a parent lifecycle. Collecting combines both flows and emits the
 * lower state, so the collected flow never runs ahead of the parent.
 */
package com.obledex.app.core.android.lifecycle

import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class CombiningLifecycle(
    private val parent: EloLifecycle,
    initialState: EloLifecycle.State? = null
) : MutableEloLifecycle, Disposable {

    private val lifecycle = object : AbstractLifecycle(initialState) {}

    /**
     * Reads only the wrapped lifecycle, not the parent, so it can be higher than what collect
     * emits.
     */
    override val currentState: EloLifecycle.State
        get() = lifecycle.currentState

    // Emits the lower of the parent's state and this lifecycle's own state.
    override suspend fun collect(collector: FlowCollector<EloLifecycle.State>) {
        // For example, a parent going from Resumed to Started while the own state is Created keeps
        // emitting Created, which distinctUntilChanged drops as a repeat.
        parent.combine(lifecycle) { state, state1 -> EloLifecycle.State.min(state, state1) }
            .distinctUntilChanged()
            .collect(collector)
    }

    override fun handleLifecycleEvent(event: EloLifecycle.Event) {
        lifecycle.handleLifecycleEvent(event)
    }

    override fun moveToState(state: EloLifecycle.State) {
        lifecycle.moveToState(state)
    }

    override val isDisposed: Boolean
        get() = lifecycle.isDisposed

    override fun dispose() {
        lifecycle.dispose()
    }
}
