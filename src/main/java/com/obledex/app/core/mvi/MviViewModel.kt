/*
 * Base view model that feeds dispatched actions to a store whose reducer is the subclass's reduce,
 * and exposes that store's state as LiveData. A subclass implements store by calling createStore
 * once, which also starts a collector that passes every emitted state to onTransition. Coroutines
 * run in the supplied scope, or else in an owned supervisor scope on the Default dispatcher that
 * logs uncaught exceptions. dispose and isDisposed act only on that owned scope.
 */
package com.obledex.app.core.mvi

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

abstract class MviViewModel<S : Any, A : Any>(
    coroutineScope: CoroutineScope? = null,
    name: String? = null
) : Disposable {

    internal val logger = this::class.java.simpleName.EloLogger()
    internal val marker = Marker(name ?: this::class.java.simpleName)
    /**
     * Set only when the scope is owned, so with a supplied scope isDisposed stays false.
     */
    private var disposable: Disposable? = null

    // Without a given scope, the view model owns one and disposes it in dispose()
    protected val viewModelScope: CoroutineScope = coroutineScope ?: DisposableCoroutineScope(
        CoroutineName(name ?: this::class.java.simpleName) + SupervisorJob() + Dispatchers.Default +
            CoroutineExceptionHandler { _, exception ->
                logger.error(exception, marker) { "exception in coroutine" }
            }
    ).also { disposable = it }

    abstract val store: Store<S, A>

    /**
     * asLiveData builds a new LiveData on every read, so observers should keep one instance.
     */
    val state: LiveData<S>
        get() = store.state.asLiveData()

    override val isDisposed: Boolean
        get() = disposable?.isDisposed == true

    override fun dispose() {
        logger.verbose(marker, "dispose")
        try {
            disposable?.dispose()
        } catch (e: CancellationException) {
            logger.error(marker, "dispose: unable to dispose", e)
        }
    }

    protected open fun onTransition(state: S) {}

    protected abstract fun reduce(currentState: S, action: A): S?

    protected fun createStore(
        name: String,
        initialState: S,
        sideEffects: List<SideEffect<S, A>> = listOf(),
        logSinks: List<LogSink> = listOf()
    ): Store<S, A> {
        // The named scope and reducer arguments resolve to the other createStore overload, not to
        // this method.
        val store = createStore(
            scope = viewModelScope,
            name = name,
            initialState = initialState,
            sideEffects = sideEffects,
            logSinks = logSinks,
            reducer = this::reduce
        )
        // onTransition runs on viewModelScope's dispatcher, which is Default unless a scope was
        // supplied.
        viewModelScope.launch {
            store.state.collect {
                onTransition(it)
            }
        }
        return store
    }

    fun dispatch(action: A) {
        store.dispatch(action)
    }

    protected fun updateState(output: SendChannel<Any>, callback: (S) -> S) {
        // trySend does not suspend, and on a full or closed channel the update is not delivered.
        output.trySend(UpdateState<S> { callback(it) })
    }
}
