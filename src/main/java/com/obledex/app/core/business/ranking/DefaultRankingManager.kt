/*
 * Serves ranking lookups by merging separate queries into batched remote requests through the
 * session manager, with a small in-memory cache in front. `rankings` fetches every query
 * concurrently from the store. Each cache miss goes to the batched fetcher, which sends up to 50
 * collected queries in one command after a 25 ms debounce and maps the results back to their
 * queries by id. `invalidate` drops cached entries, while `rankingProgresses` skips both the batch
 * and the cache and sends one direct command.
 */
package com.obledex.app.core.business.ranking

import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.BatchedFetcher
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.fetch
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent

import kotlin.time.Duration.Companion.milliseconds

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

class DefaultRankingManager(
    private val sessionManager: SessionManager,
) : RankingManager {

    private val logger: Logger = EloLogger()

    private val coroutineScope = DisposableCoroutineScope()

    /**
     * Queries that share an id are sent only once, and each returned result is keyed by the first
     * collected query with that id.
     */
    private val batchedFetcher = BatchedFetcher<RankingsQuery, RankingsResult>(
        coroutineScope = coroutineScope,
        maxQueryCount = 50,
        debounce = 25.milliseconds,
        block = { queries ->
            val event = sessionManager(
                command = RemoteRankingApi.getRankings(
                    queries = queries.distinctBy { it.id }
                ),
                false,
                RemoteRankingApi.RankingsData::class
            )

            val results = TypedEvent(event, event.data as RemoteRankingApi.RankingsData)
                .data.results

            results.associateBy { result -> queries.first { it.id == result.id } }
        }
    )

    /**
     * The memory cache holds at most 10 entries, so fetching more queries than that evicts earlier
     * results.
     */
    internal val store: Store<RankingsQuery, RankingsResult> = StoreBuilder
        .from<RankingsQuery, RankingsResult>(
            Fetcher.of<RankingsQuery, RankingsResult> { key ->
                batchedFetcher
                    .fetch(key)
                    ?: key.id.let {
                        // When the batched fetch yields null for this key, an empty ranking list
                        // under the same id is returned and a warning is logged, so callers never
                        // receive null.
                        RankingsResult(
                            id = it,
                            rankings = emptyList()
                        )
                            .also { logger.warn("No data found for query: $key") }
                    }
            }
        )
        .cachePolicy(
            MemoryPolicy.builder<RankingsQuery, RankingsResult>()
                .setMaxSize(10)
                .build()
        )
        .build()

    override suspend fun rankings(queries: List<RankingsQuery>, fetchMode: FetchMode): List<RankingsResult> =
        coroutineScope {
            queries.map {
                // Each query runs in its own child coroutine so that the misses can be collected
                // into a shared batch. `awaitAll` keeps the input order and fails if any single
                // fetch fails.
                async { this@DefaultRankingManager.store.fetch(it, fetchMode) }
            }.awaitAll()
        }

    override suspend fun invalidate(queries: List<RankingsQuery>) {
        queries.forEach {
            // Only the cached entry is cleared, so the next fetch for this query goes back to the
            // remote API.
            store.clear(it)
        }
    }

    override suspend fun rankingProgresses(queries: Collection<RankingProgressQuery>): List<RankingProgress> {
        // This request goes out immediately on every call, with no batching or caching.
        val event = sessionManager(
            command = Command(
                RemoteRankingApi.Command.GetRankingProgresses,
                RemoteRankingApi.GetRankingProgressesData(queries)
            ),
            false,
            RemoteRankingApi.RankingProgressesData::class,
        )

        return TypedEvent(event, event.data as RemoteRankingApi.RankingProgressesData)
            .data
            .progresses
    }

}
