/*
 * Holds runnables in a first-in, first-out queue and runs them only while the queue is resumed or
 * finished, logging each step under a marker made from the coroutine name. pause, resume and
 * finish move an atomic state, and resume and finish then drain the queue. Every enqueue also
 * tries to drain. An isDraining flag, set and cleared under the queue lock, lets only one thread
 * run tasks at a time. The queue starts paused, and once finished, pause and resume no longer
 * change it.
 */
package com.obledex.app.core.android.lifecycle

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName

class LoggingDispatchQueue(name: CoroutineName?) {

    private val logger = EloLogger()
    private val marker = Marker(name?.name ?: "<null>")

    private val dispatchCounter = AtomicLong()
    private val isDraining = AtomicBoolean(false)
    /**
     * Starts paused, so nothing queued runs until resume or finish is called.
     */
    private val state = AtomicInteger(STATE_PAUSED)
    /**
     * Guarded by synchronizing on the queue itself; isDraining is set and cleared under the same
     * lock.
     */
    private val queue: MutableList<Task> = ArrayDeque()

    fun pause() {
        if (!state.compareAndSet(STATE_RESUMED, STATE_PAUSED)) {
            // Already paused or finished
            return
        }
        logger.debug(marker = marker) { "pause" }
    }

    fun resume() {
        if (!state.compareAndSet(STATE_PAUSED, STATE_RESUMED)) {
            // Already resumed or finished
            return
        }
        logger.debug(marker = marker) { "resume" }
        drainQueue()
    }

    fun finish() {
        logger.debug(marker = marker) { "finish" }
        // Set without a check, so finish works from any state; afterwards pause and resume fail
        // their compare-and-set and return early.
        state.set(STATE_FINISHED)
        drainQueue()
    }

    /**
     * Clearing isDraining under the lock when returning null means a task added by enqueue either
     * gets taken by the running loop or starts a new drain.
     */
    private fun nextTask(): Task? = synchronized(queue) {
        if (canRun()) {
            queue.removeFirstOrNull() ?: run {
                isDraining.set(false)
                null
            }
        } else {
            isDraining.set(false)
            null
        }
    }

    private fun drainQueue() {
        if (!synchronized(queue) { isDraining.compareAndSet(false, true) }) {
            // Someone else is already draining the queue
            return
        }
        logger.debug(marker = marker) { "${Thread.currentThread().name}: drainQueue" }
        try {
            while (true) {
                val task = nextTask() ?: break
                logger.debug(marker = marker) {
                    "${Thread.currentThread().name}: executing task ${task.id}"
                }
                // Runs outside the lock, so a task may enqueue more work; that work is appended
                // and picked up by this same loop.
                task.runnable.run()
                // look for new tasks at the front of the queue until it is empty
            }
        } finally {
            logger.debug(marker = marker) {
                "${Thread.currentThread().name}: drainedQueue; ${queue.size} items left"
            }
        }
    }

    /**
     * True for both resumed and finished.
     */
    internal fun canRun() = state.get() > STATE_PAUSED

    fun runOrEnqueue(dispatcher: CoroutineDispatcher, coroutineContext: CoroutineContext, runnable: Runnable) {
        // Queue an event if we can't run immediately
        val id = dispatchCounter.getAndIncrement()
        // Only enqueues directly when it is already on the dispatcher and paused, for example when
        // called on the right thread before resume. In every other case, including running while
        // resumed, enqueue is sent through the dispatcher.
        if (!dispatcher.isDispatchNeeded(coroutineContext) && !canRun()) {
            logger.debug(marker = marker) { "${Thread.currentThread().name}: runOrEnqueue($id)" }
            enqueue(id, runnable)
        } else {
            logger.debug(marker = marker) { "${Thread.currentThread().name}: runOrEnqueue($id): dispatch needed" }
            dispatcher.dispatch(coroutineContext) { enqueue(id, runnable) }
        }
    }

    private fun enqueue(id: Long, runnable: Runnable) {
        logger.debug(marker = marker) { "${Thread.currentThread().name}: enqueue($id)" }
        synchronized(queue) {
            check(queue.add(Task(id, runnable))) { "cannot enqueue any more runnables" }
        }
        drainQueue()
    }

    private data class Task(val id: Long, val runnable: Runnable)

    private companion object {

        const val STATE_PAUSED = 0
        const val STATE_RESUMED = 1
        const val STATE_FINISHED = 2
    }
}
