/*
 * Flow operators that run side effects on the latest value, launch collection on a chosen
 * dispatcher, re-emit a flow each time a trigger fires, and poll on an interval. The poll operator
 * pairs distinctUntilChanged with transformLatest, so a new interval cancels the running loop. The
 * shared AtomicLong carries the last run time across such restarts, so changing the interval does
 * not make the action fire early.
 */
package com.obledex.app.core.coroutines

import com.obledex.app.core.logging.Logger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

public fun <T> Flow<T>.onEachLatest(action: suspend (value: T) -> Unit): Flow<T> =
    transformLatest {
        // If a newer value arrives before the action finishes, the action is cancelled and this
        // value is never emitted.
        action(it)
        emit(it)
    }

public fun <T> Flow<T>.launchIn(scope: CoroutineScope, dispatcher: CoroutineDispatcher): Job =
    scope.launch(dispatcher) { collect() }

public fun <T> Flow<T>.repeatWhen(other: Flow<*>): Flow<Flow<T>> =
    flow {
        // Emits the source once at once and again for each trigger value; downstream must flatten
        // the nested flows.
        emit(this@repeatWhen)
        other.collect {
            emit(this@repeatWhen)
        }
    }

// Runs action periodically with the latest interval; a non-positive interval stops polling and resets lastUpdate.
public fun Flow<Duration>.poll(
    lastUpdate: AtomicLong,
    logger: Logger? = null,
    action: suspend () -> Unit,
): Flow<Unit> =
    distinctUntilChanged().transformLatest<Duration, Unit> { interval ->
        logger?.info("poll: polling with $interval")
        if (!interval.isPositive()) {
            lastUpdate.set(0)
        } else {
            // Ends only when a new interval or the collector cancels this block.
            while (coroutineContext.isActive) {
                // With lastUpdate 10000, an interval of 5000 ms and now at 12000, the wait is
                // 3000. At now 20000, or with lastUpdate 0, the result is negative and is clamped
                // to 0, so the action runs at once.
                val delayInMillis = (lastUpdate.get() + interval.inWholeMilliseconds - System.currentTimeMillis())
                    .coerceIn(0, interval.inWholeMilliseconds)
                logger?.info("poll: delaying for ${delayInMillis.toDuration(DurationUnit.MILLISECONDS)}")
                delay(delayInMillis)
                action()
                // Stamped after the action, so the next wait counts from its completion.
                lastUpdate.set(System.currentTimeMillis())
            }
        }
    }
