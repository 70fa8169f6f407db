/*
 * Wraps a StateReducerFlow in a disposable base class, where subclasses supply reduce and may
 * override onEvent. Events from handleEvent and callbacks from updateState are queued and applied
 * one at a time on coroutineScope. The result is exposed read-only as state. Uncaught coroutine
 * failures reach handleError, and dispose and isDisposed both delegate to the scope.
 */
package com.obledex.app.core.statereducer

import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow

abstract class AbstractStateReducerFlowViewModel<STATE, EVENT : Any>(
    initialState: STATE
) : Disposable {

    /**
     * SupervisorJob stops one failed child coroutine from cancelling its siblings. The handler
     * sends any uncaught exception to handleError.
     */
    protected val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() +
                CoroutineName(this::class.simpleName ?: "<anonymous>") +
                object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        handleError(exception)
                    }
                }
    )

    /**
     * Must be declared after coroutineScope, because property initializers run top to bottom and
     * this one reads the scope.
     */
    private val _state = StateReducerFlow(
        initialState = initialState,
        scope = coroutineScope,
        reduceState = ::reduce,
        onEvent = ::onEvent
    )

    val state: StateFlow<STATE> = _state

    override val isDisposed: Boolean
        get() = coroutineScope.isDisposed

    /** Null leaves the state as it is. */
    abstract fun reduce(state: STATE, event: EVENT): STATE?
    open fun onEvent(event: EVENT, prevState: STATE, nextState: STATE) {}

    fun handleEvent(event: EVENT) {
        _state.handleEvent(event)
    }

    fun updateState(callback: suspend (STATE) -> STATE?) {
        _state.updateState(callback)
    }

    // Runs the callback only when the current state is of type T.
    protected inline fun <reified T : STATE> updateStateOf(noinline callback: suspend T.() -> STATE) {
        // Returning null leaves the state unchanged. So when the state is not a T, the callback is
        // skipped and nothing is emitted.
        updateState {
            if (it is T) {
                callback(it)
            } else {
                null
            }
        }
    }

    open fun handleError(error: Throwable) {
        EloLogger().error(error) { "unhandled error" }
    }

    override fun dispose() {
        coroutineScope.dispose()
    }

}
