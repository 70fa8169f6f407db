/*
 * Coroutine dispatcher that routes every block through its DispatchQueue, handing along the
 * wrapped delegate dispatcher that the queue may run it on.
 */
package com.obledex.app.core.android.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName

internal class EloPausingDispatcher(
    private val delegate: CoroutineDispatcher,
    name: CoroutineName?,
) : CoroutineDispatcher() {
    val dispatchQueue: DispatchQueue = DispatchQueue(name)

    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        if (delegate.isDispatchNeeded(context)) {
            return true
        }
        // Even when the delegate would run inline, a queue that cannot run forces dispatch, so the
        // block reaches the queue.
        return !dispatchQueue.canRun()
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        dispatchQueue.runOrEnqueue(delegate, context, block)
    }
}
