package com.obledex.app.core.bloc

import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * A [Bloc] describes a flow of states of type [S] in response to events of type [E].
 * Each [Bloc] is created with an initial state conforming to [S].
 * Subclasses of [Bloc] should override the function [mapEventToState] to convert a given event of type [E]
 * in a [Flow] of new states of type [S].
 *
 * The [Bloc] takes an optional [CoroutineDispatcher]; [Dispatchers.Default] is used if none is given.
 * There are 3 dispatchers provided by `kotlinx.coroutines.Dispatchers` :
 * - [Dispatchers.Default] - Use this dispatcher for CPU intensive work.
 * - [Dispatchers.IO] - Use this dispatcher for blocking IO intensive work.
 * - [Dispatchers.Main] - Use this dispatcher for work that must run on the main thread.
 */
abstract class Bloc<S : Any, E : Any>(
        initialState: S,
        dispatcher: CoroutineDispatcher? = null
) : Disposable, Flow<S> {

    /**
     * Unbounded, so trySend in add never fails for capacity; it fails only once the channel is
     * closed.
     */
    private val eventChannel = Channel<E>(Channel.UNLIMITED)
    val state = MutableStateFlow(initialState)

    /**
     * The current [state]
     */
    val currentState: S
        get() = state.value

    val notificationChannel: MutableSharedFlow<E> by lazy {
        EventChannel<E>()
    }

    val coroutineScope: DisposableCoroutineScope

    /**
     * The [notifications] is a broadcast [Flow] of notifications.
     */
    val notifications: Flow<E> by lazy { notificationChannel.asSharedFlow() }

    init {
        val scopeName = this::class.simpleName ?: "<anonymous>"
        // The coroutine context for this Bloc.
        val job: Job = SupervisorJob().apply {
            // Runs when the scope is disposed or cancelled: closing the channel makes later add
            // calls return early, then onClose runs.
            invokeOnCompletion {
                eventChannel.close()
                onClose()
            }
        }

        val dispatcher = dispatcher ?: Dispatchers.Default
        // job + dispatcher + name + exception handler
        val coroutineContext = job + dispatcher + CoroutineName(scopeName) +
                CoroutineExceptionHandler { _, error -> handleError(error) }
        coroutineScope = DisposableCoroutineScope(coroutineContext)
    }

    /**
     * Events added before this are buffered; consumeAsFlow allows a single collector, so a second
     * call does not add another consumer.
     */
    fun start() {
        bindEventsToStates(coroutineScope)
    }

    internal fun handleError(t: Throwable) {
        onError(t)
    }

    /**
     * Launches the event bus in the coroutine scope.
     * onStart()
     * onError(Throwable)
     * onTransition(Transition)
     */
    private fun bindEventsToStates(scope: CoroutineScope) {
        scope.launch {
            // flatMapConcat handles events one at a time in arrival order; the next event waits
            // until the previous event's flow completes.
            transformStates(transformEvents(eventChannel.consumeAsFlow()) { event ->
                // 若是用于更新状态的事件，则不映射到状态流动
                (if (event is UpdateStateEvent<*>) {
                    flow {
                        (event as UpdateStateEvent<S>).callback(this@Bloc.state.value)?.let {
                            emit(it as S)
                        }
                    }
                } else mapEventToState(event))
                        .catch { handleError(it) }
                        .map { nextStateFlow: S ->
                            Transition(
                                    currentState = this@Bloc.state.value,
                                    event = event,
                                    nextState = nextStateFlow)
                        }
            }).onStart {
                onStart()
            }.catch {
                handleError(it)
            }.collect { transition ->
                try {
                    // onTransition runs before the state changes; if it throws, the state stays as
                    // it was and later transitions still apply.
                    onTransition(transition)
                    state.value = transition.nextState
                } catch (t: Throwable) {
                    handleError(t)
                }
            }
        }
    }

    /**
     * A callback that is hooked before [Bloc] starts processing events.
     */
    open fun onStart() {}

    /**
     * A callback that is hooked to any exception thrown by either [mapEventToState] or [onTransition].
     */
    open fun onError(error: Throwable) {
        EloLogger().error(error) { "error occured" }
    }

    /**
     * A callback that is hooked before any particular [Transition]
     */
    open suspend fun onTransition(transition: Transition<E, S>) = Unit

    /**
     * A callback that is hooked to any event that is added to the [Bloc].
     * E.g. `bloc.add(MyEvent)` would trigger `onEvent(MyEvent)`
     */
    open fun onEvent(event: E) {}

    /**
     * A callback that is hooked when the [Bloc] is closed. Default is no-op.
     *
     */
    open fun onClose() {}

    override val isDisposed: Boolean get() = coroutineScope.isDisposed

    override fun dispose() = coroutineScope.dispose()

    /**
     * Transforms incoming events before they are processed.
     */
    open fun transformEvents(events: Flow<E>, next: suspend (E) -> Flow<Transition<E, S>>): Flow<Transition<E, S>> =
            events.flatMapConcat(next)

    /**
     * Transforms outgoing transitions before they are applied to the state.
     */
    open fun transformStates(states: Flow<Transition<E, S>>): Flow<Transition<E, S>> = states

    /**
     * Add a [event] to trigger [mapEventToState].
     */
    fun add(event: E) {
        // After closing, events are dropped without calling onEvent.
        if (eventChannel.isClosedForSend) return
        try {
            // If onEvent throws, the event is never queued.
            onEvent(event)
            eventChannel.trySend(event)
        } catch (t: Throwable) {
            handleError(t)
        }
    }

    /**
     * 使用回调的方式更新状态
     * 若不是使用 [StateBloc] 则需要重写 [mapUpdateStateEvent]
     *
     * @param callback 若返回 null，将不更新状态
     */
    fun updateState(callback: suspend (S) -> S?) {
        // With the default mapUpdateStateEvent this throws to the caller, since it happens before
        // add.
        add(mapUpdateStateEvent(callback) ?: throw IllegalArgumentException("no update state event defined"))
    }

    /**
     * @see updateState
     */
    inline fun <reified T : S> updateStateOf(crossinline callback: suspend (T) -> S?) {
        // When the current state is not a T, the callback yields null and the state is left
        // unchanged.
        add(mapUpdateStateEvent { if (it is T) callback(it) else null }
                ?: throw IllegalArgumentException("no update state event defined"))
    }

    /**
     * 用于更新状态时，转换成一个事件（仅用于内部传递）
     */
    open fun mapUpdateStateEvent(callback: suspend (S) -> S?): E? {
        return null
    }

    /**
     * A mapping of incoming [event] to a new state of type [S].
     */
    abstract fun mapEventToState(event: E): Flow<S>

    /**
     * Collecting the Bloc collects state: the current value first, then only changes to a
     * non-equal value.
     */
    override suspend fun collect(collector: FlowCollector<S>) = state.collect(collector)
}
