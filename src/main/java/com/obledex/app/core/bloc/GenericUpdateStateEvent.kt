/*
 * Wraps a state-update callback as an event that always prints as UpdateState.
 */
package com.obledex.app.core.bloc

data class GenericUpdateStateEvent<S : Any>(
    override val callback: suspend (S) -> Any?
) : UpdateStateEvent<S> {

    override fun toString(): String {
        return "UpdateState"
    }
}
