/*
 * Maps each EloLifecycle state to the AndroidX Lifecycle state of the same stage, the reverse of
 * the companion mapping in AndroidLifecycle.
 */
@file:JvmName("AndroidLifecycleKt")

package com.obledex.app.core.android.lifecycle

import androidx.lifecycle.Lifecycle

fun EloLifecycle.State.toLifecycleState(): Lifecycle.State {
    return when (this) {
        EloLifecycle.State.Initialized -> Lifecycle.State.INITIALIZED
        EloLifecycle.State.Created -> Lifecycle.State.CREATED
        EloLifecycle.State.Started -> Lifecycle.State.STARTED
        EloLifecycle.State.Resumed -> Lifecycle.State.RESUMED
        EloLifecycle.State.Destroyed -> Lifecycle.State.DESTROYED
    }
}
