package com.obledex.app.core.bloc

/**
 * The callback may return null, which leaves the state as it is.
 */
interface UpdateStateEvent<S : Any> {
    /**
     * Modifies the state of the bloc.
     */
    val callback: suspend (currentState: S) -> Any?
}
