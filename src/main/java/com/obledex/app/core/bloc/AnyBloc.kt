package com.obledex.app.core.bloc

import kotlinx.coroutines.CoroutineDispatcher

/**
 * A bloc where EVENT and UPDATE_STATE event is of type [Any] just for easing the syntax
 */
abstract class AnyBloc<S : Any>(
    initialState: S,
    dispatcher: CoroutineDispatcher? = null
) : Bloc<S, Any>(initialState, dispatcher) {

    /**
     * The callback is wrapped as a GenericUpdateStateEvent, which fits the event type only because
     * that type is Any.
     */
    override fun mapUpdateStateEvent(callback: suspend (S) -> S?): Any = GenericUpdateStateEvent(callback)
}
