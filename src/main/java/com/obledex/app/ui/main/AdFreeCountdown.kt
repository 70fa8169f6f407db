package com.obledex.app.ui.main

import com.obledex.app.core.utils.EloClock
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Emits the remaining ad-free duration every 30 seconds until [until] has passed
 * or the coroutine is no longer active, then emits `null`.
 */
private suspend fun FlowCollector<Duration?>.emitAdFreeCountdown(until: Long) {
    while (coroutineContext.isActive) {
        val remaining = until - EloClock.currentTimeMillis()
        // A remaining time of exactly 0 ms is still emitted; only a negative value ends the loop
        // and leads to null.
        if (remaining < 0) break
        emit(remaining.milliseconds)
        delay(30.seconds)
    }
    emit(null)
}
