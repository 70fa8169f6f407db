package com.obledex.app.core.bloc

/**
 * The [Transition] holds the information regarding a transition from the current state to the next after an EVENT has been called.
 *
 * @property currentState - the current state.
 * @property event        - the event triggering the transition.
 * @property nextState   - the state dictated by the EVENT handled by the bloc.
 */
data class Transition<out E : Any, out S : Any>(
    val currentState: S,
    val event: E,
    val nextState: S
)
