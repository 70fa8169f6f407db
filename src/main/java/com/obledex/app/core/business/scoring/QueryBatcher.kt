/*
 * Batches scoring lookups. Callers running at the same time share one mutable set held in a Ref. A
 * caller that passes its wait takes whatever set is current, puts an empty one in its place, and
 * sends one remote request for all of it. Each Query carries a continuation, which the launched
 * coroutine resumes with its matching Scoring, with null, or with the thrown exception.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.business.scoring.DefaultScoringManager.BatchedFetcher
import com.obledex.app.core.business.scoring.DefaultScoringManager.BatchedFetcher.Query
import com.obledex.app.core.session.api.RemoteScoringApi
import com.obledex.app.core.session.api.TypedEvent
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Adds the query to the pending batch, waits briefly unless the batch is full,
// then fetches the whole batch with one command and resumes each waiting query.
private class QueryBatcher(private val list: Ref.ObjectRef<MutableSet<Query>>, private val fetcher: BatchedFetcher): suspend (Query) -> Unit {
    override suspend fun invoke(query: Query) {
        list.element.add(query)

        // Waits 50 ms so others can join. If the 50th entry has just been added, the size is 50
        // and the batch goes out at once.
        if (list.element.size < 50) {
            delay(50.milliseconds)
        }

        val set = list.element
        // After this swap, queries added later join the next batch instead of this one.
        list.element = mutableSetOf()
        val queries = set.map { it.query }.toList()
        val command = RemoteScoringApi.getScorings(queries)

        // Runs in the fetcher's scope, so invoke returns without waiting for the response; callers
        // wait on their continuations.
        fetcher.coroutineScope.launch {
            val scorings = try {
                val event = fetcher.sessionManager(command, false, RemoteScoringApi.ScoringsData::class)
                TypedEvent(event, event.data as RemoteScoringApi.ScoringsData).data.scorings
            } catch (e: Exception) {
                for (element in set) {
                    element.continuation.resumeWithException(e)
                }
                return@launch
            }

            for (element in set) {
                // Matches on both context and userId; a query with no match is resumed with null.
                element.continuation.resume(scorings.firstOrNull { it.context == element.query.context && it.userId == element.query.userId })
            }
        }
    }
}
