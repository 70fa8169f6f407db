package com.obledex.app.core.android.lifecycle

import kotlinx.coroutines.flow.Flow

interface EloLifecyle : Flow<EloLifecyle.State> {
    val currentState: State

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
            /**
             * Destroyed ranks below Initialized, so comparisons and min() treat a destroyed
             * lifecycle as the lowest state.
             */
            override val priority: Int = 0
        }

        override fun compareTo(other: State): Int {
            // Subtraction cannot overflow because priorities only range from 0 to 4. For example,
            // Resumed compared with Created gives 4 - 2 = 2.
            return this.priority - other.priority
        }

        override fun toString(): String {
            return this::class.java.simpleName
        }

        companion object {
            fun getStateAfter(event: Event): State {
                return when (event) {
                    Event.OnCreate -> {
                        State.Created
                    }
                    Event.OnStart -> State.Started
                    Event.OnResume -> State.Resumed
                    Event.OnDestroy -> State.Destroyed
                    // Down events land one step lower: OnPause leaves Started, and OnStop leaves
                    // Created.
                    Event.OnPause -> State.Started
                    Event.OnStop -> State.Created
                }
            }

            fun min(state1: State, state2: State): State {
                // On equal priority the first argument is returned.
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
            fun downEvent(state: State): Event {
                return when (state) {
                    // Neither Initialized nor Destroyed has a lower state to step down to.
                    State.Initialized -> throw IllegalArgumentException()
                    State.Destroyed -> throw IllegalArgumentException()
                    State.Created -> OnDestroy
                    State.Started -> OnStop
                    State.Resumed -> OnPause
                }
            }

            fun upEvent(state: State): Event {
                return when (state) {
                    // Destroyed steps up with OnCreate, the same as Initialized.
                    State.Initialized,
                    State.Destroyed -> OnCreate

                    State.Created -> OnStart
                    State.Started -> OnResume
                    State.Resumed -> throw IllegalArgumentException()
                }
            }

            /**
             * This returns the event that leads into the given state. Initialized has no such
             * event.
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
