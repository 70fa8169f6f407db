package com.obledex.app.core.bloc

/**
 * Every hook defaults to a no-op, so implementers override only the callbacks they need.
 */
interface BlocDelegate {

    /**
     * [onError] is called whenever an error occurs in a `Bloc`.
     */
    fun onError(bloc: Bloc<*, *>, error: Throwable) = Unit

    /**
     * [onEvent] is called whenever an EVENT occurs inside of any `Bloc`.
     */
    fun onEvent(bloc: Bloc<*, *>, event: Any) = Unit

    /**
     * [onTransition] is called whenever a [Transition] occurs inside a `Bloc`.
     */
    fun onTransition(bloc: Bloc<*, *>, transition: Transition<*, *>) = Unit
}
