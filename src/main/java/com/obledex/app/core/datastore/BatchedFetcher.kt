/*
 * Merges single-key fetch calls into batched calls to block. fetch suspends the caller and queues
 * a Query on an unbounded channel. The collector started in init on coroutineScope adds each query
 * to the current set and waits out that set's debounce window unless the set is full. It then
 * launches block with all the set's keys and resumes each waiting caller.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.coroutines.onEachLatest
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

class BatchedFetcher<K, V>(
    private val coroutineScope: CoroutineScope,
    private val maxQueryCount: Int = 50,
    private val debounce: Duration = 50.milliseconds,
    block: suspend (Collection<K>) -> Map<K, V>
) {
    private val queue = Channel<Query<K, V>>(Channel.UNLIMITED)

    init {
        var list = mutableSetOf<Query<K, V>>()
        var nextTimeout: Long = 0

        // Collects queries until the debounce window ends or the batch is full, then fetches them together.
        queue.receiveAsFlow().onEachLatest { query: Query<K, V> ->
            if (list.isEmpty()) {
                // The window opens with a batch's first query. With a 50ms debounce, a first query
                // at t=1000 gives a deadline of 1050.
                nextTimeout = System.currentTimeMillis() + debounce.inWholeMilliseconds
            }

            list += query

            if (list.size < maxQueryCount) {
                // A second query arriving at t=1020 waits only the remaining 30ms.
                delay(nextTimeout - System.currentTimeMillis())
            }

            val queries = list
            // The set is replaced before block runs, so queries that arrive during the fetch start
            // the next batch.
            list = mutableSetOf()

            coroutineScope.launch {
                val data = try {
                    block(queries.map(Query<K, V>::key))
                } catch (e: Throwable) {
                    // If block throws, every caller in the batch fails with that same exception.
                    queries.forEach { query: Query<K, V> ->
                        query.continuation.resumeWithException(e)
                    }
                    return@launch
                }

                queries.forEach { query: Query<K, V> ->
                    query.continuation.resume(data[query.key] as V)
                }
            }
        }.launchIn(coroutineScope)
    }

    suspend fun fetch(query: K): V = suspendCancellableCoroutine { continuation ->
        if (!queue.trySend(Query(query, continuation)).isSuccess) {
            error("unable to queue query")
        }
    }

    internal data class Query<K, V>(
        val key: K,
        val continuation: CancellableContinuation<V>
    )
}
