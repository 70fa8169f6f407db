package com.obledex.app.core.android.lifecycle

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest

/**
 * allows Flow execution only when the view lifecycle reaches the [EloLifecycle.State.Resumed]
 */
inline fun <T> Flow<T>.whenResumed(lifecyle: EloLifecycle): Flow<T> =
    lifecyle.flatMapLatest {
        // Leaving Resumed cancels collection of this flow; returning to Resumed collects it again
        // from the start.
        when (it) {
            EloLifecycle.State.Resumed -> this
            else -> emptyFlow()
        }
    }

/**
 * collects [EloLifecycle.State.Resumed] states and starts [action]. When a new Resumed state arrives while
 * [action] is still active, collectLatest cancels the running action
 */
suspend inline fun EloLifecycle.onResumedLatest(crossinline action: suspend () -> Unit) {
    // Non-Resumed states are dropped, so pausing does not cancel a running action; only the next
    // Resumed does.
    filter { it == EloLifecycle.State.Resumed }.collectLatest {
        action()
    }
}

/**
 * collects [flow] while this lifecycle is [EloLifecycle.State.Resumed]; leaving Resumed cancels the collection and
 * returning to it collects [flow] again from the start
 */
suspend fun <T> EloLifecycle.collectWhenResumed(flow: Flow<T>, action: suspend (T) -> Unit) {
    flow.whenResumed(this).collect { action(it) }
}
