package com.obledex.app.core.android.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun <T> EloLifecyle.whenStateAtLeast(
    minState: EloLifecyle.State,
    coroutineScope: CoroutineScope,
    block: suspend CoroutineScope.() -> T
) {
    val context = coroutineScope.coroutineContext

    // The pausing dispatcher wraps this one, so a scope without a dispatcher is rejected.
    val dispatcher = context[CoroutineDispatcher]
        ?: throw IllegalArgumentException(
            "when[State] methods should have a coroutine dispatcher"
        )
    val cdispatcher = context[CoroutineName]

    val controller = EloPausingDispatcher(dispatcher, cdispatcher)

    // Pause or resume the dispatch queue as the lifecycle state moves across minState
    coroutineScope.launch {
        collect {
            // While the state is below minState, work dispatched by block is held in the queue
            // rather than run, and runs once the state reaches minState again.
            if (it >= minState) controller.dispatchQueue.resume() else controller.dispatchQueue.pause()
        }

    }


    // The queue is finished on both normal and failing exit, and the failure is rethrown to the
    // caller.
    try {
        withContext(controller, block)
    } catch (e: Throwable) {
        controller.dispatchQueue.finish()
        throw e
    }
    controller.dispatchQueue.finish()
}

fun <T> CoroutineScope.launchWhenCreated(
    lifecycle: EloLifecyle,
    block: suspend CoroutineScope.() -> T
): Job = launch {
    lifecycle.whenStateAtLeast(EloLifecyle.State.Started, this, block)
}

fun <T> CoroutineScope.launchWhenStarted(
    lifecycle: EloLifecyle,
    block: suspend CoroutineScope.() -> T
): Job = launch {
    lifecycle.whenStateAtLeast(EloLifecyle.State.Started, this, block)
}
fun <T> CoroutineScope.launchWhenResumed(
    lifecycle: EloLifecyle,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T
): Job = launch(context) {
    lifecycle.whenStateAtLeast(EloLifecyle.State.Resumed, this, block)
}

fun <T> CoroutineScope.repeatWhenResumed(
    lifecycle: EloLifecyle,
    context: CoroutineContext = EmptyCoroutineContext,
    block: suspend CoroutineScope.() -> T
): Job = launch(context) {
    lifecycle
        .distinctUntilChanged()
        .collectLatest {
            if(it == EloLifecyle.State.Resumed){
                block(this)
            }
        }
}
fun Flow<EloLifecyle.State>.combine(other: Flow<EloLifecyle.State>): Flow<EloLifecyle.State> {
    // The result is the lower of the two latest states, e.g. Resumed and Started give Started;
    // nothing is emitted until both flows have emitted.
    return this.combine(other) { some, another ->
        EloLifecyle.State.min(some, another)
    }
}
