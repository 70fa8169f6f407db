/*
 * Models a lifecycle as a flow of ordered states, with helpers that map events to states and back,
 * and runs coroutine blocks gated on that state. whenStateAtLeast runs a block on an
 * EloPausingDispatcher built from the scope's dispatcher. A collector on the lifecycle flow pauses
 * or resumes that dispatcher's queue as the state changes. The collector is cancelled and the
 * queue finished whether the block returns or throws. The launchWhen helpers launch this with a
 * fixed minimum state. repeatWhenResumed restarts a block on each entry into Resumed, and combine
 * merges two lifecycles by keeping the lower state.
 */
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

interface EloLifecyle : Flow<EloLifecyle.State> {
    val currentState: State

    /**
     * States are ordered by priority, and Destroyed (0) sits below Initialized (1). So a Destroyed
     * lifecycle never meets any `>= minState` check.
     */
    sealed class State : Comparable<State> {
        abstract val priority: Int

        object Initialized : State() {
            override val priority: Int = 1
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

        object Destroyed : State() {
            override val priority: Int = 0
        }

        override fun compareTo(other: State): Int {
            // A positive result means this state is later, e.g. Resumed vs Started gives 4 - 3 =
            // 1.
            return this.priority - other.priority
        }

        override fun toString(): String {
            return this::class.java.simpleName
        }

        companion object {
            /**
             * OnPause lands on Started and OnStop on Created, one step below the state each of
             * them leaves.
             */
            fun getStateAfter(event: Event): State {
                return when (event) {
                    Event.OnCreate -> {
                        State.Created
                    }
                    Event.OnStart -> State.Started
                    Event.OnResume -> State.Resumed
                    Event.OnDestroy -> State.Destroyed
                    Event.OnPause -> State.Started
                    Event.OnStop -> State.Created
                }
            }

            /**
             * On a tie, state1 is returned. min(Resumed, Destroyed) gives Destroyed, since 0 < 4.
             */
            fun min(state1: State, state2: State): State {
                if (state2 < state1) return state2
                return state1
            }
        }
    }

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
             * Returns the event that moves one step down from the given state. Initialized and
             * Destroyed have no lower step, so they throw.
             */
            fun downEvent(state: State): Event {
                return when (state) {
                    State.Initialized -> throw IllegalArgumentException()
                    State.Destroyed -> throw IllegalArgumentException()
                    State.Created -> OnDestroy
                    State.Started -> OnStop
                    State.Resumed -> OnPause
                }
            }

            /**
             * Returns the event that moves one step up. Destroyed restarts with OnCreate, and
             * Resumed, the top state, throws.
             */
            fun upEvent(state: State): Event {
                return when (state) {
                    State.Initialized,
                    State.Destroyed -> OnCreate

                    State.Created -> OnStart
                    State.Started -> OnResume
                    State.Resumed -> throw IllegalArgumentException()
                }
            }

            /**
             * Returns the event whose getStateAfter result is this state, e.g. Started gives
             * OnStart. Initialized has no such event and throws.
             */
            fun event(state: State): Event {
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

suspend fun <T> EloLifecyle.whenStateAtLeast(
    minState: EloLifecyle.State,
    coroutineScope: CoroutineScope,
    block: suspend CoroutineScope.() -> T
) {
    val context = coroutineScope.coroutineContext

    // The scope's context must carry a dispatcher. Without one, this throws before the observer is
    // launched.
    val dispatcher = context[CoroutineDispatcher]
        ?: throw IllegalArgumentException(
            "when[State] methods should have a coroutine dispatcher"
        )
    // This is null when the scope has no CoroutineName.
    val cdispatcher = context[CoroutineName]

    val controller = EloPausingDispatcher(dispatcher, cdispatcher)

    // Pause or resume the dispatch queue as the lifecycle state moves across minState
    val observer = coroutineScope.launch {
        // Collects the receiver lifecycle inside the observer coroutine and keeps running until it
        // is cancelled below.
        collect {
            if (it >= minState) controller.dispatchQueue.resume() else controller.dispatchQueue.pause()
        }

    }


    // Cleanup runs on both paths, with the observer cancelled before finish(). That order stops
    // further pause or resume calls from reaching a finished queue.
    try {
        withContext(controller, block)
    } catch (e: Throwable) {
        observer.cancel()
        controller.dispatchQueue.finish()
        throw e
    }
    observer.cancel()
    controller.dispatchQueue.finish()
}

fun <T> CoroutineScope.launchWhenCreated(
    lifecycle: EloLifecyle,
    block: suspend CoroutineScope.() -> T
): Job = launch {
    lifecycle.whenStateAtLeast(EloLifecyle.State.Created, this, block)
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
    // distinctUntilChanged keeps a repeated Resumed from restarting the block. collectLatest
    // cancels a running block when a new distinct state arrives, so leaving Resumed cancels it and
    // re-entering starts it fresh.
    lifecycle
        .distinctUntilChanged()
        .collectLatest {
            if(it == EloLifecyle.State.Resumed){
                block(this)
            }
        }
}
/**
 * Emits the lower of the latest state from each flow, and only after both flows have emitted once.
 */
fun Flow<EloLifecyle.State>.combine(other: Flow<EloLifecyle.State>): Flow<EloLifecyle.State> {
    return this.combine(other) { some, another ->
        EloLifecyle.State.min(some, another)
    }
}
