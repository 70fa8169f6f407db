/*
 * Bridges an AndroidX Lifecycle into the EloLifecycle state flow: an observer on the attached
 * lifecycle turns each Android event into the matching EloLifecycle event for
 * handleLifecycleEvent. The lifecycle can be swapped at any time, and its setter moves the
 * observer from the old lifecycle to the new one. Disposing detaches the observer and moves the
 * state to Destroyed.
 */
package com.obledex.app.core.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogLevel
import com.obledex.app.core.utils.Disposable

class AndroidLifecycle(lifecycle: Lifecycle? = null) : AbstractLifecycle(), Disposable {
    private val logger = EloLogger(LogLevel.Info)

    var lifecycle: Lifecycle? = null
        set(value) {
            // Acting only on a change keeps the observer from being added twice to one lifecycle;
            // setting null detaches without attaching.
            if (field != value) {
                logger.debug { "setLifecycle(${Thread.currentThread().name}): updating observer" }
                field?.removeObserver(observer)
                field = value
                value?.addObserver(observer)
            }
        }

    private val observer = LifecycleEventObserver { _, event ->
        logger.debug { "onLifecycleEvent: $event" }
        when (event) {
            Lifecycle.Event.ON_CREATE -> handleLifecycleEvent(EloLifecycle.Event.OnCreate)
            Lifecycle.Event.ON_START -> handleLifecycleEvent(EloLifecycle.Event.OnStart)
            Lifecycle.Event.ON_RESUME -> handleLifecycleEvent(EloLifecycle.Event.OnResume)
            Lifecycle.Event.ON_PAUSE -> handleLifecycleEvent(EloLifecycle.Event.OnPause)
            Lifecycle.Event.ON_STOP -> handleLifecycleEvent(EloLifecycle.Event.OnStop)
            // ON_ANY falls to the else branch and changes nothing.
            Lifecycle.Event.ON_DESTROY -> handleLifecycleEvent(EloLifecycle.Event.OnDestroy)
            else -> Unit
        }
    }

    /**
     * Must stay below the observer property, since initializers run in order and the setter would
     * otherwise get an uninitialized observer.
     */
    init {
        logger.debug { "init(${Thread.currentThread().name}): adding observer" }
        this.lifecycle = lifecycle
    }

    override fun dispose() {
        logger.debug { "dispose(${Thread.currentThread().name}): removing observer" }
        lifecycle?.removeObserver(observer)
        this.lifecycle = null
        super.dispose()
    }

    companion object {
        /**
         * Maps each AndroidX state to the EloLifecycle state of the same stage.
         */
        fun Lifecycle.State.toLifecycleState(): EloLifecycle.State {
            return when (this) {
                Lifecycle.State.INITIALIZED -> EloLifecycle.State.Initialized
                Lifecycle.State.CREATED -> EloLifecycle.State.Created
                Lifecycle.State.STARTED -> EloLifecycle.State.Started
                Lifecycle.State.RESUMED -> EloLifecycle.State.Resumed
                Lifecycle.State.DESTROYED -> EloLifecycle.State.Destroyed
            }
        }
    }
}
