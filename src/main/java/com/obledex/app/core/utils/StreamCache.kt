package com.obledex.app.core.utils

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

/**
 * A generic, thread-safe, TTL-based, auto-cleaning stream cache.
 *
 * [V] The type of cached values.
 * [K] The type of the cache key (must have a proper [equals]/[hashCode]).
 *
 * @param ttl Time-to-live for cached streams. Streams older than [ttl] are considered expired.
 *            A zero ttl expires streams immediately; a negative ttl (the default) never expires them.
 */
class StreamCache<K : Any, V>(
    private val ttl: Duration = (-1).milliseconds,
) {
    /**
     * Equality is structural, so the cleanup sweep compares entries by identity.
     */
    private data class Stream<V>(
        val flow: MutableStateFlow<V?>,
        var subscriptionCount: Int = 0,
        var accessTime: Long = EloClock.currentTimeMillis(),
    )

    private val streams = mutableMapOf<K, Stream<V>>()

    /**
     * Number of currently cached streams.
     */
    val size: Int
        get() = synchronized(this) { streams.size }

    /**
     * Callers must hold the lock on this cache. Every access sweeps idle expired entries; the
     * requested one is exempt, since a zero ttl would otherwise drop it at once.
     */
    private fun getOrCreateStream(key: K): Stream<V> {
        val stream = streams.getOrPut(key) {
            Stream(MutableStateFlow(null))
        }

        // Update access time
        stream.accessTime = EloClock.currentTimeMillis()

        // Clean up expired streams that have no subscribers.
        streams.values.removeAll { entry ->
            entry !== stream &&
                entry.subscriptionCount == 0 &&
                isExpired(entry)
        }

        return stream
    }

    /**
     * Zero ttl is always expired and a negative one never is. Otherwise an entry must be strictly
     * older than ttl: with 5s, one touched at 1000 ms expires after 6000 ms.
     */
    private fun isExpired(stream: Stream<V>): Boolean {
        return ttl == Duration.ZERO ||
            ttl > Duration.ZERO &&
            EloClock.currentTimeMillis() - stream.accessTime > ttl.inWholeMilliseconds
    }

    /**
     * Returns a [Flow] that tracks changes to the cached value for [key].
     *
     * - Emits the last cached value immediately when collection starts.
     * - Emits `null` if no value is cached.
     *
     * Tracks subscriptions and automatically clears the stream when:
     * - TTL has expired
     * - No other subscribers are connected
     *
     */
    fun stream(key: K): Flow<V?> = flow {
        // Counting under the same lock as creation keeps a concurrent sweep from dropping the
        // stream in between. The count rises per collection, not per call.
        val stream = synchronized(this@StreamCache) {
            getOrCreateStream(key).also { it.subscriptionCount++ }
        }

        emitAll(
            stream
                .flow
                .onCompletion {
                    // Locks the cache, not the collector that `this` would name here. Runs on normal
                    // end, error or cancellation.
                    synchronized(this@StreamCache) {
                        stream.subscriptionCount--

                        // Trigger cleanup check after unsubscription
                        if (stream.subscriptionCount == 0 && isExpired(stream)) {
                            streams.remove(key)
                        }
                    }
                }
        )
    }

    /**
     * Stores a new [value] in the cache for the given [key].
     *
     * - Stores the value in application memory.
     * - Updates the immediate emission value for subscribers.
     */
    fun put(key: K, value: V) {
        val flow = synchronized(this) {
            getOrCreateStream(key).flow
        }
        // Set outside the lock; MutableStateFlow takes concurrent writes and skips a value equal
        // to the current one.
        flow.value = value
    }

    /**
     * Clears the cached value for the given key.
     */
    fun remove(key: K) {
        // Keeps the entry and only clears its value; an absent key creates nothing.
        val flow = synchronized(this) {
            streams[key]?.flow
        }
        flow?.value = null
    }
}
