/*
 * Wraps an anonymous AbstractLifecycle and passes events, state moves and disposal on to it. With
 * a parent state flow, collectors receive State.min of the parent and own state, with repeats
 * dropped. The four on- methods map screen callbacks to the Start, Resume, Pause and Stop events.
 */
package com.obledex.app.core.android.lifecycle

import com.obledex.app.core.android.lifecycle.EloLifecycle.Event
import com.obledex.app.core.android.lifecycle.EloLifecycle.State
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class ScreenLifecycle(
    val name: String,
    private val parent: Flow<State>? = null,
    initialState: State? = null,
) : MutableEloLifecycle, Disposable {
    private val lifecycle = object : AbstractLifecycle(initialState) {}

    /**
     * Reads only this screen's own lifecycle, ignoring the parent, so it can differ from what
     * collect emits.
     */
    override val currentState: State get() = lifecycle.currentState

    override suspend fun collect(collector: FlowCollector<State>) {
        val stateFlow = when {
            // combine emits only after both flows have emitted once. distinctUntilChanged drops
            // updates where the minimum stays the same, for example when the parent changes but
            // stays above the screen's own state.
            parent == null -> lifecycle
            else -> parent.combine(lifecycle) { currentState, otherState ->
                State.min(currentState, otherState)
            }.distinctUntilChanged()
        }

        stateFlow.collect(collector)
    }

    override fun handleLifecycleEvent(event: Event) = lifecycle.handleLifecycleEvent(event)

    override fun moveToState(state: State) = lifecycle.moveToState(state)

    fun onAttached() = lifecycle.handleLifecycleEvent(Event.OnStart)

    fun onResumed() = lifecycle.handleLifecycleEvent(Event.OnResume)

    fun onPaused() = lifecycle.handleLifecycleEvent(Event.OnPause)

    fun onDetached() = lifecycle.handleLifecycleEvent(Event.OnStop)

    override val isDisposed: Boolean get() = lifecycle.isDisposed
    override fun dispose() = lifecycle.dispose()

    override fun toString() = "ScreenLifecycle[$name]"
}
