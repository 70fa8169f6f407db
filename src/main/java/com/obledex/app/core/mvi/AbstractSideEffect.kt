package com.obledex.app.core.mvi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * Abstract base class for defining [SideEffect].
 *
 * The string id of the side effect is set to the effect class name.
 */
abstract class AbstractSideEffect<S: Any, A: Any> : SideEffect<S, A> {

    /**
     * Taken from the runtime class, so each subclass gets its own name.
     */
    override val name: String = this::class.java.name

    /**
     * Called when the side-effect is started, a chance to kick off whatever you like
     */
    open fun CoroutineScope.onStart(output: SendChannel<A>) {
    }

    /**
     * Processes all incoming actions.
     */
    abstract fun CoroutineScope.onAction(oldState: S, newState: S, action: A, output: SendChannel<A>)

    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<S, A>>,
        stateAccessor: () -> S,
        output: SendChannel<A>,
        logger: SideEffectLogger
    ) = launch {

        // Runs before the first input is read, so anything started here precedes every onAction
        // call.
        onStart(output)

        // Actions are handled one at a time, in order; the loop ends when input is closed.
        for ((oldState, newState, action) in input) {
            onAction(oldState, newState, action, output)
        }

    }

    /* SIDE EFFECT HELPERS */

    /**
     * Updates state from inside the side-effect.
     */
    fun updateState(output: SendChannel<Any>, callback: S.() -> S) {
        // trySend never suspends; if the channel is full or closed the update is silently dropped.
        output.trySend(UpdateState<S>(callback))
    }

    /**
     * Updates state from inside the side-effect, only when the current state is a [T].
     */
    inline fun <reified T: S> updateState2(output: SendChannel<Any>, noinline callback: T.() -> T) {
        // When the current state is not a T, it is returned unchanged.
        val f: S.() -> S = {
            val b = this as? T
            if (b != null) {
                val result = callback(b)
                result
            } else this
        }
        output.trySend(UpdateState(f))
    }

}
