package com.obledex.app.core.bloc

import java.util.concurrent.atomic.AtomicReference

/**
 * A [BlocSupervisor] delegates to an associated [BlocDelegate]
 * which gets notified upon each [Bloc] EVENT and [Transition]
 * Every [Bloc] EVENT or [Transition] can be intercepted to the given [delegate]
 * In order to use [BlocSupervisor]
 * one needs to set a [delegate].
 */
object BlocSupervisor {

    /**
     * Starts with a no-op delegate so it is never null, and AtomicReference makes a delegate set
     * on one thread visible to others.
     */
    internal val _delegate = AtomicReference<BlocDelegate>(object : BlocDelegate {})

    /**
     * Sets the [delegate] to be notified of [Bloc] events and transitions
     */
    var delegate: BlocDelegate
        get() = _delegate.get()
        set(value) = _delegate.set(value)
}
