package com.obledex.app.core.android.lifecycle

/**
 * Lifecycle whose state can be set directly or moved by events.
 */
interface MutableEloLifecycle : EloLifecycle {

    fun moveToState(state: EloLifecycle.State)

    /**
     * Handle the state change event
     */
    fun handleLifecycleEvent(event: EloLifecycle.Event)
}
