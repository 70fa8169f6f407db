/*
 * Repeatedly runs suspend blocks on the given scope while the lifecycle flow reports Resumed. Each
 * poll collects that flow and returns the launched Job, whose cancellation ends polling.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.transformLatest
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

public class Polling<T>(
    private val applicationLifecycle: ApplicationLifecycle,
    private val coroutineScope: CoroutineScope,
) {

    // Polls only while the application is resumed; a null result from the block falls back to the interval.
    public fun poll(
        interval: Duration,
        block: suspend (Duration) -> Duration?,
    ): Job {
        // Held outside the flow, so timing carries across pause and resume cycles.
        var lastUpdate = System.currentTimeMillis()
        var currentDelay = interval
        return applicationLifecycle.transformLatest { state ->
            emitAll(
                if (state is EloLifecycle.State.Resumed) {
                    flow<Unit> {
                        while (true) {
                            // Example: 10s delay, last call at 0s, resume at 4s gives 6000ms; a
                            // negative value makes delay return at once.
                            val nextAction = lastUpdate + currentDelay.inWholeMilliseconds - System.currentTimeMillis()
                            delay(nextAction)
                            // The block receives how long it just waited.
                            currentDelay = block(nextAction.milliseconds) ?: interval
                            lastUpdate = System.currentTimeMillis()
                        }
                    }
                } else {
                    // transformLatest cancels the running loop when a non-resumed state arrives.
                    emptyFlow()
                }
            )
        }.launchIn(coroutineScope)
    }

    public fun poll(
        key: T,
        block: suspend () -> Duration?,
    ): Job = applicationLifecycle
        .filter { it == EloLifecycle.State.Resumed }
        .onEachLatest {
            // The first call runs immediately; a null result skips the wait before the next call.
            var currentDelay = block()
            while (true) {
                currentDelay?.also {
                    delay(it)
                }
                currentDelay = block()
            }
        }
        .launchIn(coroutineScope)
}
