/*
 * Bounded cache that evicts the least recently accessed entries once the summed entry sizes pass a
 * limit, and treats entries past their expiry time as absent. Each entry stores its value with an
 * absolute expiry in milliseconds, taken from the injected clock plus either the per-put timeout
 * or maxAge. Lookups, writes and removals change the access-ordered map and the running size under
 * the instance lock. Writes then call trimToSize, which removes entries from the least recently
 * used end until the size fits. Value creation and the entryRemoved callback run outside the lock,
 * so other threads may change the map between those steps.
 */
package com.obledex.app.core.utils

import java.util.Locale
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

public class AgingLruCache<K, V>(
    maxSize: Int,
    private val maxAge: Duration,
    private val sizeOf: (K, V) -> Int = { _, _ -> 1 },
    private val create: (K) -> V? = { null },
    private val entryRemoved: (Boolean, K, V, V?) -> Unit = { _, _, _, _ -> },
    private val currentTimeMillis: () -> Long = { EloClock.currentTimeMillis() },
) {
    // Changed by resize and measured in the units returned by sizeOf.
    private var maxSize: Int
    // Running sum of sizeOf over the stored entries, kept in step with map insertions and
    // removals.
    private var size = 0
    private var putCount = 0
    private var createCount = 0
    private var evictionCount = 0
    private var hitCount = 0
    private var missCount = 0

    private val map: LinkedHashMap<K, Entry<V>>

    init {
        require(maxSize > 0) { "maxSize <= 0" }
        this.maxSize = maxSize
        // Access order true makes iteration run from least to most recently accessed, so the first
        // entry is the one evicted.
        map = LinkedHashMap<K, Entry<V>>(0, 0.75f, true)
    }

    fun resize(maxSize: Int) {
        require(maxSize > 0) { "maxSize <= 0" }

        synchronized(this) { this.maxSize = maxSize }
        trimToSize(maxSize)
    }

    operator fun get(
        key: K,
        create: ((K) -> V?)? = null,
    ): V? {
        synchronized(this) {
            // An expired entry is dropped and its size subtracted, then the lookup falls through
            // as a miss.
            this.map[key]?.also {
                if (this.currentTimeMillis() < it.timeoutMillis) {
                    this.hitCount++
                    return it.value
                } else {
                    this.map.remove(key)
                    this.size -= safeSizeOf(key, it.value)
                }
            }
            this.missCount++
        }

        // The factory runs outside the lock, and a null result returns null without storing
        // anything.
        val createdValue = (create ?: this.create)(key) ?: return null
        val timeoutMillis = this.currentTimeMillis() + this.maxAge.inWholeMilliseconds
        // Another thread may have stored the key while the factory ran, so in that case the
        // existing entry is put back and returned instead of the created value.
        val oldValue = synchronized(this) {
            this.createCount++
            val oldValue = this.map.put(key, Entry(createdValue, timeoutMillis))
            if (oldValue != null) {
                // There was a conflict so undo that last put
                map[key] = oldValue
            } else {
                this.size += safeSizeOf(key, createdValue)
            }
            oldValue
        }
        return if (oldValue != null) {
            // Reports the discarded created value together with the entry that was kept.
            entryRemoved(false, key, createdValue, oldValue.value).let { oldValue.value }
        } else {
            trimToSize(maxSize)
            createdValue
        }
    }

    fun put(
        key: K,
        value: V,
        timeout: Timeout,
    ): V? {
        // An absolute time becomes the milliseconds remaining from now, so a past time gives a
        // negative duration and the entry counts as expired on the next get.
        return when (timeout) {
            is Timeout.Relative -> timeout.duration
            is Timeout.Absolute -> (timeout.dateTime.epochMillis - this.currentTimeMillis()).toDuration(DurationUnit.MILLISECONDS)
        }.let { duration -> put(key, value, duration) }
    }

    public fun put(
        key: K,
        value: V,
        timeout: Duration? = null,
    ): V? {
        // Without a timeout, the cache default maxAge applies.
        val timeoutMillis = this.currentTimeMillis() + (timeout ?: maxAge).inWholeMilliseconds
        val previous = synchronized(this) {
            this.putCount++
            this.size += safeSizeOf(key, value)
            // Replacing a key subtracts the old entry's size, so the net change is the difference
            // between the two sizes.
            this.map.put(key, Entry(value, timeoutMillis)).also {
                if (it != null) {
                    this.size -= safeSizeOf(key, it.value)
                }
            }
        }

        if (previous != null) entryRemoved(false, key, previous.value, value)

        // Example: with maxSize 10 and sizeOf 4 per entry, the third distinct put makes the size
        // 12, so the least recently accessed entry is evicted, leaving 8.
        trimToSize(maxSize)
        return previous?.value
    }

    public fun putAll(values: Map<K, V>, duration: Duration? = null) {
        for ((key, value) in values) {
            put(key, value, duration)
        }
    }

    fun trimToSize(maxSize: Int) {
        while (true) {
            val toEvict: MutableMap.MutableEntry<K, Entry<V>>
            synchronized(this) {
                // A negative size, or a nonzero size with no entries, means sizeOf returned
                // different values for the same entry.
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw IllegalStateException("${javaClass.name}.sizeOf() is reporting inconsistent results!")
                }

                // Stops once the size fits or nothing is left to evict.
                if (this.size <= maxSize || this.map.isEmpty()) {
                    return
                }

                toEvict = this.map.entries.iterator().next()

                val key = toEvict.key
                val value = toEvict.value
                this.map.remove(key)
                this.size -= safeSizeOf(key, value.value)
                evictionCount++
            }

            // Called outside the lock, with evicted set to true and no replacement value.
            entryRemoved(true, toEvict.key, toEvict.value.value, null)
        }
    }

    fun remove(key: K): V? {
        val previous = synchronized(this) {
            val previous = this.map.remove(key)
            if (previous != null) this.size -= safeSizeOf(key, previous.value)

            previous
        }

        if (previous != null) {
            entryRemoved(false, key, previous.value, null)
        }

        return previous?.value
    }

    private fun safeSizeOf(key: K, value: V): Int {
        val result = sizeOf(key, value)
        // A negative size would corrupt the running total, so it fails immediately.
        check(result >= 0) { "Negative size: $key=$value" }
        return result
    }

    /** Clear the cache, calling [entryRemoved] on each removed entry. */
    fun evictAll() {
        trimToSize(-1) // -1 will evict 0-sized elements
    }

    @Synchronized
    fun size(): Int {
        return size
    }

    @Synchronized
    fun maxSize(): Int {
        return maxSize
    }

    @Synchronized
    fun hitCount(): Int {
        return hitCount
    }

    @Synchronized
    fun missCount(): Int {
        return missCount
    }

    @Synchronized
    fun createCount(): Int {
        return createCount
    }

    @Synchronized
    fun putCount(): Int {
        return putCount
    }

    @Synchronized
    fun evictionCount(): Int {
        return evictionCount
    }

    /**
     * Returns a copy of the current contents of the cache, ordered from least recently accessed to most
     * recently accessed.
     */
    @Synchronized
    fun snapshot(): Map<K, V> {
        return map.mapValues { it.value.value }.let { LinkedHashMap(it) }
    }

    @Synchronized
    override fun toString(): String {
        val accesses = this.hitCount + this.missCount
        // Integer percentage, so 3 hits and 1 miss give 75.
        val hitPercent = if (accesses != 0) (100 * this.hitCount / accesses) else 0
        return String.format(
            Locale.US,
            "LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
            this.maxSize,
            this.hitCount,
            this.missCount,
            hitPercent,
        )
    }

    // Pairs a value with its absolute expiry time in milliseconds, which get compares against the
    // clock.
    internal data class Entry<out V>(val value: V, val timeoutMillis: Long)
}
