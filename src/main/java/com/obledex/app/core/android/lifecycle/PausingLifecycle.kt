/*
 * Republishes a delegate lifecycle's state through its own registry, so observers added here
 * follow the delegate but can be held below RESUMED. Setting delegate moves the single event
 * observer from the old lifecycle to the new one. That observer maps each delegate event to the
 * state it leads to and stores it in delegateState. Both the observer and the pause setter
 * recompute the registry state from delegateState and pause, and dispose forces the registry to
 * DESTROYED.
 */
package com.obledex.app.core.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.obledex.app.core.utils.Disposable

class PausingLifecycle(provider: LifecycleOwner) : Lifecycle(), Disposable {

    var pause: Boolean = false
        set(value) {
            if (field == value) return
            field = value

            // Reapplies the last delegate state with the new flag, e.g. a RESUMED delegate with
            // pause set to true publishes STARTED.
            updateCurrentState(delegateState, value)
        }

    var delegate: Lifecycle? = null
        set(value) {
            if (field == value) return

            // Detach from the old delegate first so its later events no longer overwrite
            // delegateState.
            delegate?.removeObserver(lifecycleEventObserver)

            field = value

            value?.addObserver(lifecycleEventObserver)
        }

    private val registry = LifecycleRegistry(provider)

    private var delegateState = State.INITIALIZED

    private val lifecycleEventObserver = LifecycleEventObserver { _, event ->
        delegateState = when (event) {
            Event.ON_CREATE -> State.CREATED
            Event.ON_START -> State.STARTED
            Event.ON_RESUME -> State.RESUMED
            Event.ON_PAUSE -> State.STARTED
            Event.ON_STOP -> State.CREATED
            Event.ON_DESTROY -> State.DESTROYED
            else -> delegateState
        }

        updateCurrentState(delegateState, pause)
    }

    override fun addObserver(observer: LifecycleObserver) {
        registry.addObserver(observer)
    }

    override fun removeObserver(observer: LifecycleObserver) {
        registry.removeObserver(observer)
    }

    override val currentState: State get() = registry.currentState

    // While paused, a resumed delegate is held at STARTED.
    private fun updateCurrentState(state: State, pause: Boolean) {
        registry.currentState = when {
            state == State.RESUMED && pause -> State.STARTED
            state == State.RESUMED && !pause -> State.RESUMED
            else -> state
        }
    }

    override val isDisposed: Boolean get() = currentState == State.DESTROYED

    override fun dispose() {
        if (registry.currentState != State.DESTROYED) {
            registry.currentState = State.DESTROYED
        }
    }
}
