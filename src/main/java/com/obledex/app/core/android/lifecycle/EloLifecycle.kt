package com.obledex.app.core.android.lifecycle

import kotlinx.coroutines.flow.Flow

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
