package com.obledex.app.core.android.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Collect for state changes; currentState gives the latest state without collecting.
 */
interface EloLifecycle : Flow<EloLifecycle.State> {

    val currentState: State

    /**
     * Lifecycle states. You can consider the states as the nodes in a graph and
     * [Event]s as the edges between these nodes.
     */
    sealed class State : Comparable<State> {

        /**
         * Order follows priority, not declaration order. Destroyed (0) is below Initialized (1),
         * so min with Destroyed is always Destroyed.
         */
        abstract val priority: Int

        object Initialized : State() {
            override val priority: Int = 1
        }

        object Destroyed : State() {
            override val priority: Int = 0
        }

        object Created : State() {
            override val priority: Int = 2
        }

        object Started : State() {
            override val priority: Int = 3
        }

        object Resumed : State() {
            override val priority: Int = 4
        }

        override fun compareTo(other: State): Int {
            // Priorities span 0 to 4, so the difference stays within -4..4.
            return priority - other.priority
        }

        override fun toString(): String {
            return this::class.java.simpleName
        }

        companion object {

            fun min(state1: State, state2: State): State {
                // On a tie state1 is returned; states are singletons, so both are the same object.
                return if (state2 < state1) state2 else state1
            }

            /**
             * Down events land one step below the state they leave: Resumed plus OnPause gives
             * Started, and Started plus OnStop gives Created.
             */
            fun getStateAfter(event: Event): State {
                return when (event) {
                    Event.OnCreate, Event.OnStop -> Created
                    Event.OnStart, Event.OnPause -> Started
                    Event.OnResume -> Resumed
                    Event.OnDestroy -> Destroyed
                }
            }
        }
    }

    /**
     * Lifecycle events. These events can be consumed to dispatch lifecycle transitions
     * that happen in the [EloLifecycle] implementors.
     */
    sealed class Event {

        object OnCreate : Event()

        object OnStart : Event()

        object OnResume : Event()

        object OnPause : Event()

        object OnStop : Event()

        object OnDestroy : Event()

        override fun toString(): String {
            return this::class.java.simpleName
        }

        companion object {
            /**
             * Returns the event that moves up from [state].
             *
             * @return The event that moves up from [state].
             */
            fun upEvent(state: State): Event {
                return when (state) {
                    // A Destroyed lifecycle can move up again with OnCreate.
                    State.Initialized, State.Destroyed -> OnCreate
                    State.Created -> OnStart
                    State.Started -> OnResume
                    // Resumed is the top state and has no up event.
                    State.Resumed -> throw IllegalArgumentException()
                }
            }

            /**
             * Returns the event that moves down from [state].
             *
             * @return The event that moves down from [state].
             */
            fun downEvent(state: State): Event {
                // Created moves down to Destroyed. Initialized and Destroyed have no down event.
                return when (state) {
                    State.Initialized -> throw IllegalArgumentException()
                    State.Created -> OnDestroy
                    State.Started -> OnStop
                    State.Resumed -> OnPause
                    State.Destroyed -> throw IllegalArgumentException()
                }
            }

            /**
             * Returns the [event] that is generated when entering [state].
             *
             * @param state the state that is entered
             * @return The event generated when entering a state.
             */
            fun event(state: State): Event {
                // No event enters Initialized. For the other states this is the up or destroy
                // event that getStateAfter maps to that state.
                return when (state) {
                    State.Initialized -> throw IllegalArgumentException()
                    State.Created -> OnCreate
                    State.Started -> OnStart
                    State.Resumed -> OnResume
                    State.Destroyed -> OnDestroy
                }
            }
        }
    }
}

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
    val collectorJob = coroutineScope.launch {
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
        collectorJob.cancel()
        dispatcher.dispatchQueue.finish()
    }
}

/**
 * Runs the given block in a new coroutine when the lifecycle is at least [EloLifecycle.State.Created].
 * If lifecycle is currently in a lower state, the block is paused until the lifecycle moves to
 * [EloLifecycle.State.Created], and the block will be executed at that point.
 *
 * The actual code of the coroutine will run on the [EloPausingDispatcher].
 */
@Suppress("unused")
public fun <T> CoroutineScope.launchWhenCreated(
        lifecycle: EloLifecycle,
        block: suspend CoroutineScope.() -> T
): Job {
    return launch {
        lifecycle.whenStateAtLeast(EloLifecycle.State.Created, this, block)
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
