/*
 * Keeps at most one coroutine job per key in a concurrent map, with each job launched on the
 * shared scope. Each launch variant starts its job and then stores it, cancelling whatever job
 * that key held before; cancel and cancelAll remove entries and cancel them.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.android.lifecycle.launchWhenResumed as launchWhenResumedJob
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

class Jobs<T : Any>(private val coroutineScope: CoroutineScope) {

    private val jobs: MutableMap<T, Job> = ConcurrentHashMap()

    fun isActive(name: T): Boolean {
        // A missing key and a finished or cancelled job both give false.
        return jobs[name]?.isActive == true
    }

    fun launch(
        name: T,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val job = coroutineScope.launch(block = block)
        // put returns the previous job for the key, so relaunching the same name replaces the
        // older job and cancels it.
        jobs.put(name, job)?.cancel()
    }

    fun launchWhenResumed(
        name: T,
        lifecycle: EloLifecycle,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {
        val job = coroutineScope.launchWhenResumedJob(lifecycle, context, block)
        jobs.put(name, job)?.cancel()
    }

    fun repeatOnLifecycle(
        name: T,
        lifecycle: EloLifecycle,
        lifecycleState: EloLifecycle.State,
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ) {
        // Restarts the block each time the lifecycle enters the given state; collectLatest cancels it on leaving.
        val job = coroutineScope.launch(context) {
            // distinctUntilChanged drops repeated states, so the same state arriving twice in a
            // row does not restart the block.
            lifecycle.distinctUntilChanged().collectLatest {
                if (it == lifecycleState) {
                    block()
                }
            }
        }
        jobs.put(name, job)?.cancel()
    }

    /**
     * Returns null when no job was stored under the name.
     */
    fun cancel(name: T): Unit? = jobs.remove(name)?.cancel()

    fun cancelAll() {
        // Retries until the snapshot is taken and every job has been cancelled.
        while (true) {
            runCatching {
                val list = jobs.keys.toList()
                // Keys are removed one at a time from a snapshot, so a job added after the
                // snapshot stays in the map.
                list.forEach { jobs.remove(it)?.cancel() }
                return
            }
        }
    }
}
