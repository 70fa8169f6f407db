/*
 * Runs a side effect as one coroutine, named after the side effect, on the given dispatcher. It
 * reads side-effect inputs from a channel in arrival order and passes each state and action to the
 * supplied suspend lambda. The lambda can send follow-up actions to the output channel.
 */
package com.obledex.app.core.mvi

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

class SimplestSideEffect<S : Any, A : Any>(
    override val name: String,
    private val dispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val sideEffect: suspend (S, A, CoroutineScope, SendChannel<in A>) -> Unit
) : SideEffect<S, A> {

    /**
     * The returned Job finishes once the input channel is closed and drained.
     */
    override fun CoroutineScope.start(
        input: ReceiveChannel<SideEffectInput<S, A>>,
        stateAccessor: () -> S,
        output: SendChannel<in A>,
        logger: SideEffectLogger
    ): Job = launch(CoroutineName(name) + dispatcher) {
        // Runs the side effect for each input, one after another
        for ((state, _, action) in input) {
            // The next input is read only after this call returns; passing the launched scope
            // makes coroutines started in it children of this job.
            sideEffect(state, action, this@launch, output)
        }
    }
}
