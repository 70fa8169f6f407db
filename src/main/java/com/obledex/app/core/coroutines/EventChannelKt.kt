/*
 * Builds shared flows that serve as event channels and exposes them read-only, with a buffer that
 * lets emitters run ahead of slow subscribers.
 */
package com.obledex.app.core.coroutines

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.conflate

fun <E> EventChannel(
    extraBufferCapacity: Int = 256,
): MutableSharedFlow<E> {
    // With no replay, events emitted while nobody collects are dropped.
    return MutableSharedFlow(
        extraBufferCapacity = extraBufferCapacity,
    )
}

fun <E> MutableSharedFlow<E>.asEventFlow(): Flow<E> {
    return this.asSharedFlow().conflate()
}
