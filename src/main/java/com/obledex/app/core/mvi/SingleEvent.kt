/*
 * Wraps a value so only the first consume call, from any thread, receives it; later calls get null
 * or skip the block.
 */
package com.obledex.app.core.mvi

import java.util.concurrent.atomic.AtomicBoolean

data class SingleEvent<T>(val event: T) {
    private val consumed = AtomicBoolean()

    val isConsumed: Boolean get() = consumed.get()

    fun consume(): T? {
        return if (consumed.compareAndSet(false, true)) return event else null
    }

    fun consume(block: (T) -> Unit) {
        if (consumed.compareAndSet(false, true)) block(event)
    }
}
