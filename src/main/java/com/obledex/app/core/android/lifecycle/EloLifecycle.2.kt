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

/**
 * Runs a [block] in a given [coroutineScope] on an [EloPausingDispatcher] that executes only while the current state
 * of the [EloLifecycle] is at least [minState].
 *
 * The state of the [EloLifecycle] is collected in [coroutineScope]:
 * * If the new state is equal to or more than [minState], the dispatch queue is resumed.
 * * If the new state is less than [minState], the dispatch queue is paused.
 *
 * The dispatch queue is finished once the [block] completes or fails.
 *
 * @param minState [EloLifecycle.State] in which the [block] runs
 * @param coroutineScope coroutine scope context to run the [block]; its context must contain a [CoroutineDispatcher]
 * @param block a coroutine block that will be run when the [EloLifecycle] is at least in [minState]
 */
internal suspend fun <T> EloLifecycle.whenStateAtLeast(
        minState: EloLifecycle.State,
        coroutineScope: CoroutineScope,
        block: suspend CoroutineScope.() -> T
) {
    // The pausing dispatcher wraps the scope's own dispatcher, so a scope without one is rejected.
    val coroutineDispatcher = coroutineScope.coroutineContext[CoroutineDispatcher] ?: throw IllegalArgumentException(
            "when[State] methods should have a coroutine dispatcher"
    )
    val name = coroutineScope.coroutineContext[CoroutineName]
    val dispatcher = EloPausingDispatcher(coroutineDispatcher, name)
    // The state collector runs in the caller's scope, not on the pausing dispatcher, so it keeps
    // receiving states while the queue is paused.
    coroutineScope.launch {
        collect {
            // A state equal to minState counts as reached and resumes the queue.
            if (it >= minState) {
                dispatcher.dispatchQueue.resume()
            } else {
                dispatcher.dispatchQueue.pause()
            }
        }
    }
    try {
        // The block's dispatches go through the pausing dispatcher and wait in its queue while the
        // state is below minState.
        withContext(dispatcher, block)
    } finally {
        // In finally so the queue is finished whether the block completes, fails or is cancelled.
        dispatcher.dispatchQueue.finish()
    }
}

/**
 * Runs the given block in a new coroutine when the lifecycle is at least [EloLifecycle.State.Started].
 * If lifecycle is currently in a lower state, the block is paused until the lifecycle moves to
 * [EloLifecycle.State.Started], and the block will be executed at that point.
 *
 * The actual code of the coroutine will run on the [EloPausingDispatcher].
 */
@Suppress("unused")
public fun <T> CoroutineScope.launchWhenCreated(
        lifecycle: EloLifecycle,
        block: suspend CoroutineScope.() -> T
): Job {
    return launch {
        lifecycle.whenStateAtLeast(EloLifecycle.State.Started, this, block)
    }
}

@Suppress("unused")
public fun <T> CoroutineScope.launchWhenStarted(
        lifecycle: EloLifecycle,
        block: suspend CoroutineScope.() -> T
): Job {
    return launch {
        lifecycle.whenStateAtLeast(EloLifecycle.State.Started, this, block)
    }
}

/**
 * Runs the given block in a new coroutine when the lifecycle is at least [EloLifecycle.State.Resumed].
 * If lifecycle is not yet [EloLifecycle.State.Resumed], the block is paused until the lifecycle is resumed, and the
 * block will be executed at that point.
 *
 * The actual code of the coroutine will run on the [EloPausingDispatcher].
 */
public fun <T> CoroutineScope.launchWhenResumed(
        lifecycle: EloLifecycle,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> T
): Job = launch(context) {
    // The scope passed is the new coroutine's, so its dispatcher comes from the receiver scope
    // merged with context.
    lifecycle.whenStateAtLeast(EloLifecycle.State.Resumed, this, block)
}


/**
 * Runs the given block in a new coroutine each time the lifecycle becomes [EloLifecycle.State.Resumed].
 * When the lifecycle moves to another state, the running block is cancelled.
 */
fun <T> CoroutineScope.repeatWhenResumed(
        lifecycle: EloLifecycle,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> T
): Job = launch(context) {
    // distinctUntilChanged keeps a repeated Resumed from restarting the block, and collectLatest
    // cancels the running block as soon as a different state arrives.
    lifecycle.distinctUntilChanged().collectLatest { state ->
        if (state == EloLifecycle.State.Resumed) {
            block()
        }
    }
}

/**
 * Объединяет два потока состояний, выдавая меньшее из двух состояний
 */
fun Flow<EloLifecycle.State>.combine(other: Flow<EloLifecycle.State>): Flow<EloLifecycle.State> = this.combine(other) { state1, state2 ->
    EloLifecycle.State.min(state1, state2)
}
