package com.obledex.app

/**
 * Keeps the last [capacity] items: once full, each new item overwrites the oldest. Safe to use from
 * several threads.
 */
class OverwritingRingBuffer<T>(private val capacity: Int) {
    private val items = arrayOfNulls<Any?>(capacity)

    /**
     * Index where the next item goes.
     */
    private var next = 0

    private var count = 0

    @Synchronized
    fun enqueue(item: T) {
        items[next] = item
        next = (next + 1) % capacity
        if (count < capacity) count++
    }

    /**
     * A copy of the items, oldest first; later enqueues don't change it.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun toIterable(): Iterable<T> = List(count) { items[(next - count + it + capacity) % capacity] as T }
}
