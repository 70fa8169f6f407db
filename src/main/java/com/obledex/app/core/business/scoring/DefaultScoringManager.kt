/*
 * Serves scoring records per user and context through a Store that keeps an in-memory cache of at
 * most 50 entries, backed by an ObjectBox DAO. Cache misses go to a batching fetcher that groups
 * queued queries into one remote getScorings call. Every write to the DAO also refreshes the
 * current user's total played count and emits the scoring on the update channel when it belongs to
 * that user. Streams can start and stop polling around their collection. Progress lookups go
 * straight to the session manager without caching.
 */
package com.obledex.app.core.business.scoring

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.Polling
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.fetch
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.session.api.RemoteScoringApi
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.session.api.ScoringProgress
import com.obledex.app.core.session.api.ScoringProgressQuery
import com.obledex.app.core.session.api.ScoringQuery
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.reflect.typeOf
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.mobilenativefoundation.store.store5.impl.extensions.get

@Suppress("MagicNumber", "MissingRegister")
class DefaultScoringManager(
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val applicationScope: ApplicationScope,
    private val applicationLifecycle: ApplicationLifecycle
) : ScoringManager {

    private companion object {
        /**
         * Passed to dataDao.initialize when the manager starts up.
         */
        const val DATA_VERSION = 1
    }

    internal val logger = EloLogger()
    /**
     * Holds one entry per query under the key built by toKey, so each user and context pair maps
     * to a single stored scoring.
     */
    private val dataDao = ObjectBoxDao("scorings", 1000)
    internal val polling = Polling<String>(applicationLifecycle, applicationScope)

    /**
     * Written by the init block when the manager starts and by the store writer whenever the
     * current user's "abs" scoring is stored.
     */
    override val totalPlayedCount = MutableStateFlow(0)
    /**
     * Receives only scorings whose userId matches the current actor user at the time of writing.
     */
    override val scoringUpdates = EventChannel<Scoring>()

    private val batchedFetcher = BatchedFetcher(applicationScope, sessionManager)

    /**
     * Reads stream from the DAO, fetched values pass through the writer before reaching readers,
     * and the memory cache holds at most 50 queries.
     */
    internal val store = StoreBuilder.from<ScoringQuery, Scoring, Scoring>(
        fetcher = Fetcher.of { query: ScoringQuery ->
            logger.debug { "fetching scoring for $query" }

            val scoring = batchedFetcher.fetch(query)
            logger.debug { "fetched scoring for $query -> $scoring" }
            // When the batch response has no matching scoring, the fetcher returns an empty
            // Scoring for the query, so the writer always gets a value to store.
            scoring ?: Scoring(userId = query.userId, context = query.context)
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = { dataDao.stream(key = it.toKey(), type = typeOf<Scoring>()) },
            writer = { query, scoring ->
                logger.debug { "storing scoring for $query" }

                dataDao.put(
                    key = query.toKey(),
                    data = scoring
                )

                val currentUserId = actorManager.actorUser().userId

                if (query.context == "abs" && query.userId == currentUserId) {
                    // Only the "abs" context of the current user feeds the total. Other contexts,
                    // or other users' "abs" scorings, leave it unchanged.
                    logger.debug { "storing scoring for $query -> updating totalPlayedCount" }
                    totalPlayedCount.value = scoring.statistic.total
                }

                if (scoring.userId == currentUserId) {
                    // The result of tryEmit is ignored, so if the emit fails this update is simply
                    // not delivered.
                    scoringUpdates.tryEmit(scoring)
                }
                logger.debug { "stored scoring for $query" }
            },
            delete = { query ->
                logger.debug { "deleting scoring for $query" }
                dataDao.remove(query.toKey())
                logger.debug { "deleted scoring for $query" }
            },
            deleteAll = {
                logger.debug { "removing all scorings" }
                dataDao.removeAll()
                logger.debug { "removed all scorings" }
            }
        )
    ).cachePolicy(MemoryPolicy.builder<ScoringQuery, Scoring>().setMaxSize(50).build())
        .build()

    /**
     * The DAO is initialized first so that the following read of the absolute scoring sees the
     * stored data. The count falls back to 0 when there is no scoring or no statistic.
     */
    init {
        applicationScope.launch {
            dataDao.initialize(DATA_VERSION)

            val user = actorManager.actorUser()
            totalPlayedCount.value = absScoring(userId = user.userId)?.statistic?.total ?: 0

            // StateFlow skips equal values, so only changes of the count are logged. This
            // collection never completes.
            totalPlayedCount.collect(TotalPlayCountCollector(this@DefaultScoringManager))
        }
    }

    /**
     * Returns one scoring per query in input order. With fresh set to true each query bypasses the
     * caches through store.fresh, otherwise store.get may answer from memory or disk.
     */
    override suspend fun scorings(
        queries: Collection<ScoringQuery>,
        fresh: Boolean
    ): List<Scoring> {
        if (queries.isEmpty()) {
            return emptyList()
        }

        // The user is looked up on each call, so a change of actor user is reflected in which
        // queries count as the user's own.
        val currentUserId = actorManager.actorUser().userId
        val absoluteQuery = ScoringQuery.absolute(userId = currentUserId)

        // refresh the user's absolute scoring as well when fresh scorings of the user are requested
        if (fresh && queries.any { it.userId == currentUserId } && queries.none { it == absoluteQuery }) {
            // Fire-and-forget refresh in the application scope. It is not awaited, so the result
            // list can return before the absolute scoring has been updated.
            applicationScope.launch {
                store.fresh(key = absoluteQuery)
            }
        }

        return coroutineScope {
            queries.map { query ->
                logger.debug { "scorings: launching scoring for query -> $query" }

                // Each deferred is lazy and is started only by its own await below, so the lookups
                // run one after another in query order. A failure in any of them fails the whole
                // coroutineScope.
                async(start = CoroutineStart.LAZY) {
                    logger.debug { "scorings: preparing scoring for query -> $query" }

                    if (fresh) {
                        store.fresh(key = query)
                    } else {
                        store.get(key = query)
                    }
                }
            }.map { scoringDeferred -> scoringDeferred.await() }
        }
    }

    /**
     * Clears each query from the store, one after another. An empty collection does nothing.
     */
    override suspend fun invalidate(queries: Collection<ScoringQuery>) {
        queries.forEach { query ->
            store.clear(query)
        }
    }

    override fun streamScoring(
        query: ScoringQuery,
        fetchMode: FetchMode,
        interval: Duration?
    ): Flow<Scoring> {
        // Shared by the onStart and onCompletion callbacks of the returned flow, so the job
        // started on collection is the one cancelled when collection ends.
        val pollingJob = Ref.ObjectRef<Job?>()

        // Only Data responses pass the filter, so loading and error responses from the store never
        // reach the collector.
        return store.stream(StoreReadRequest.fetch(key = query, fetchMode = fetchMode))
            .filterIsInstance<StoreReadResponse.Data<Scoring>>()
            .map { it.value }
            .onStart {
                // The scoring is refreshed every interval; without an interval it is not polled.
                startPolling(interval, pollingJob, query)
            }
            .onCompletion {
                // Stops polling when the collector stops, so no further refreshes run for this
                // query.
                cancelPolling(pollingJob)
            }
    }

    /**
     * Makes up to two attempts. An empty result waits 15 seconds, including after the second
     * attempt, so an all-empty case returns an empty list only after about 30 seconds.
     */
    override suspend fun scoringProgress(
        trigger: String,
        context: String?
    ): List<ScoringProgress> {
        for (i in 0..1) {
            // The boolean argument is passed as false in the same way as in the other remote calls
            // of this class.
            val progress = sessionManager.invoke(
                command = RemoteScoringApi.getScoringProgress(
                    queries = listOf(
                        ScoringProgressQuery(trigger = trigger, context = context)
                    )
                ),
                false,
                RemoteScoringApi.ScoringProgressData::class
            ).let { event ->
                TypedEvent(
                    event = event,
                    data = event.data as RemoteScoringApi.ScoringProgressData
                )
            }.data.progress

            if (progress.isNotEmpty()) {
                return progress
            }

            delay(15.seconds)
        }

        return emptyList()
    }

    /**
     * Sends all queries in a single request, with no retry or delay. An empty progress list is
     * returned as is.
     */
    override suspend fun scoringProgressByQueries(queries: Collection<ScoringProgressQuery>): List<ScoringProgress> {
        return sessionManager.invoke(
            command = RemoteScoringApi.getScoringProgress(queries = queries),
            false,
            RemoteScoringApi.ScoringProgressData::class
        ).let { event ->
            TypedEvent(
                event = event,
                data = event.data as RemoteScoringApi.ScoringProgressData
            )
        }.data.progress
    }

    /**
     * For example, userId "u1" with context "abs" gives the key "u1:abs".
     */
    private fun ScoringQuery.toKey() = "$userId:$context"

    /**
     * Collects concurrent fetch calls into rounds, so that a burst of store misses costs one
     * remote request instead of one per query.
     */
    class BatchedFetcher(
        internal val coroutineScope: CoroutineScope,
        internal val sessionManager: SessionManager
    ) {
        /**
         * Pairs the requested query with the suspended caller, which the batch loop resumes with
         * the result or with an error.
         */
        data class Query(
            val query: ScoringQuery,
            val continuation: CancellableContinuation<Scoring?>,
        )

        /**
         * An unlimited channel means trySend fails only if the channel is closed.
         */
        private val queue = Channel<Query>(capacity = Channel.UNLIMITED)

        /**
         * Suspends the caller until the batch loop resumes its continuation with the matching
         * scoring, with null, or with an exception.
         */
        suspend fun fetch(query: ScoringQuery) = suspendCancellableCoroutine<Scoring?> { continuation ->
            if (!queue.trySend(Query(query = query, continuation = continuation)).isSuccess) {
                throw IllegalStateException("unable to queue query")
            }
        }

        init {
            // Touched only inside the onEachLatest block, and it outlives cancelled rounds, so
            // queries from an interrupted round are kept for the next one.
            val queueSet = mutableSetOf<Query>()

            queue.receiveAsFlow()
                .onEachLatest { query ->
                    queueSet.add(query)

                    // Each new query restarts the block and so this 10 ms wait. Queries arriving
                    // within 10 ms of each other go out in one request.
                    delay(10)

                    run {
                        var scorings: Iterable<Scoring>
                        // Sends a snapshot of everything pending, then repeats until the set is
                        // empty.
                        do {
                            val queries = queueSet.toList()
                            scorings = try {
                                sessionManager.invoke(
                                    command = RemoteScoringApi.getScorings(
                                        queries = queries.map { it.query }
                                    ),
                                    false,
                                    RemoteScoringApi.ScoringsData::class
                                ).let { event ->
                                    TypedEvent(
                                        event = event,
                                        data = event.data as RemoteScoringApi.ScoringsData
                                    )
                                }.data.scorings
                            } catch (e: Exception) {
                                // A newer query cancels this round (onEachLatest): its queries stay in
                                // queueSet and go out with the newer one's round.
                                if (e is CancellationException) throw e
                                // A non-cancellation failure is passed to every caller in this
                                // round. The set is then cleared and the loop ends, so none of
                                // these queries is retried here.
                                queries.forEach { query ->
                                    query.continuation.resumeWithException(e)
                                }

                                queueSet.clear()
                                break
                            }

                            // Matches by context and userId. Two queued queries with the same pair
                            // both receive the same scoring, and a query missing from the response
                            // receives null.
                            queries.forEach { query ->
                                query.continuation.resume(
                                    value = scorings.find { it.context == query.query.context && it.userId == query.query.userId },
                                    onCancellation = {}
                                )
                            }

                            // Removes only the queries that were sent. Query equality includes the
                            // continuation, so each caller's entry is removed exactly once.
                            queueSet.removeAll(queries)
                        } while (queueSet.isNotEmpty())
                    }
                }
                .launchIn(coroutineScope)
        }
    }
}
