package com.obledex.app.core.bloc

/**
 * The callback may return null here, while GenericUpdateStateEvent narrows it to non-null Any.
 */
interface UpdateStateEvent<S : Any> {
    /**
     * Modifies the state of the bloc.
     */
    val callback: suspend (currentState: S) -> Any?
}
