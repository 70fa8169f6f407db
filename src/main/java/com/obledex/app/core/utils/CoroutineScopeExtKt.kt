/*
 * Launches a coroutine in this scope whose block starts once the lifecycle is resumed and is
 * paused whenever it falls below that state.
 */
package com.obledex.app.core.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.whenResumed
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun <T> CoroutineScope.launchWhenResumed(
    lifecycle: Lifecycle,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T
): Job = launch(context = context) {
    lifecycle.whenResumed(block)
}
