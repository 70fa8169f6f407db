package com.obledex.app.core.bloc

import com.obledex.app.core.utils.Disposable

/**
 * A view model backed by a [Bloc].
 */
interface BlocViewModel<S : Any, E : Any> : Disposable {

    /**
     * The internal [Bloc] used by the view model to delegate events and subscribe to states
     */
    val bloc: Bloc<S, E>

    /**
     * Both disposal and its status go to the bloc, so disposing the bloc directly also reports the
     * view model as disposed.
     */
    override fun dispose() = bloc.dispose()

    override val isDisposed: Boolean get() = bloc.isDisposed
}
