package com.obledex.app.core.android.lifecycle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.removeFirstOrNull
import kotlin.coroutines.CoroutineContext

/**
 * Runs runnables one at a time in queue order, and only while resumed or finished. A new queue
 * starts paused, so tasks wait until resume() or finish().
 */
class DispatchQueue(name: CoroutineName?) {

    private val dispatchCounter = AtomicLong(0)

    private val isDraining = AtomicBoolean(false)

    private val state = AtomicInteger(STATE_PAUSED)

    private val queue: MutableList<Task> = LinkedList()

    /**
     * Temporarily pause task running.
     *
     * Only has an effect when the queue is in [STATE_RESUMED].
     */
    fun pause() {
        state.compareAndSet(STATE_RESUMED, STATE_PAUSED)
    }

    /**
     * Resume task running and drain the queued tasks.
     */
    fun resume() {
        if (state.compareAndSet(STATE_PAUSED, STATE_RESUMED)) {
            drainQueue()
        }
    }

    /**
     * Move the queue to its final state and drain the remaining tasks.
     */
    fun finish() {
        // Set unconditionally, so this also ends a pause. After this, pause() has no effect
        // because it only moves from STATE_RESUMED.
        state.set(STATE_FINISHED)
        drainQueue()
    }

    private fun nextTask(): Task? = synchronized(queue) {
        // The draining flag is cleared under the same lock that enqueue adds under. A task added
        // after the drainer stops therefore starts a new drain instead of being stranded.
        val stateIsDrained = canRun()
        if (!stateIsDrained) {
            isDraining.set(false)
            return null
        }

        val task = queue.removeFirstOrNull()
        if (task == null) {
            isDraining.set(false)
            return null
        }

        task
    }

    private fun drainQueue() {
        // Only one caller drains at a time. Others return, and the active drainer picks up their
        // task.
        val cannotDrain = synchronized(queue) { !isDraining.compareAndSet(false, true) }
        if (cannotDrain) return // Someone else is draining the queue.

        while (true) {
            val task = nextTask() ?: return
            // Runs outside the lock, so a task may enqueue more work; that work runs later in this
            // same loop.
            task.runnable.run()
        }
    }

    private data class Task(
        val id: Long,
        val runnable: Runnable
    )

    /**
     * check if the queue is able to run new tasks
     * @return true if queue is able to run new tasks
     */
    internal fun canRun(): Boolean {
        /**
         * True for both STATE_RESUMED and STATE_FINISHED.
         */
        return state.get() > STATE_PAUSED
    }

    /**
     * Enqueue a `runnable`. It is enqueued directly when the `dispatcher` doesn't need
     * dispatching and the queue can't run yet; otherwise it is enqueued from the `dispatcher`.
     */
    fun runOrEnqueue(
        dispatcher: CoroutineDispatcher,
        coroutineContext: CoroutineContext,
        runnable: Runnable
    ) {
        // Force all runnables to go through the queue for ordering guarantees
        val id = dispatchCounter.getAndIncrement()

        // While paused and already on the dispatcher, the task is queued here directly. Otherwise
        // the enqueue, and any drain, happens on the dispatcher.
        if (!dispatcher.isDispatchNeeded(coroutineContext) && !canRun()) {
            enqueue(id, runnable)
        } else {
            dispatcher.dispatch(coroutineContext) { enqueue(id, runnable) }
        }
    }

    private fun enqueue(id: Long, runnable: Runnable) {
        synchronized(queue) {
            check(queue.add(Task(id, runnable))) { "cannot enqueue any more runnables" }
        }
        drainQueue()
    }

    private companion object {
        /**
         * canRun() compares with > STATE_PAUSED, so these values must keep this order.
         */
        const val STATE_PAUSED = 0

        const val STATE_RESUMED = 1

        const val STATE_FINISHED = 2
    }
}
