/*
 * Serves tournament data by wrapping a TournamentStore that sits over the remote source. At
 * construction, push updates from the remote source are written into the store, and a loop
 * refetches active tournaments timed to the next schedule or end boundary. The stream methods pass
 * store flows through and, when given an interval, start a poll job when collection starts and
 * cancel it when collection completes. The batch stream also inserts a closed copy of an open
 * batch when another batch replaces it. Tournament flags live in an in-memory set guarded by a
 * mutex.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toZonedDateTime
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentDataSource
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.models.nextSchedule
import com.obledex.app.feature.tournament.domain.repository.JoinTournamentBatchResult
import com.obledex.app.feature.tournament.domain.repository.TournamentRepository
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DefaultTournamentRepository(
    private val remoteDataSource: RemoteTournamentDataSource,
    private val actorManager: ActorManager,
    private val applicationLifecycle: ApplicationLifecycle,
) : TournamentRepository {
    private val logger = EloLogger()
    private val coroutineScope = DisposableCoroutineScope()
    private val store = TournamentStore(actorManager, remoteDataSource, coroutineScope)

    init {
        // Each of these three collectors writes every pushed tournament, progress or batch into
        // the store for as long as coroutineScope lives.
        remoteDataSource.observeTournamentUpdated(null)
            .onEach { tournament ->
                logger.debug { "onTournamentUpdated: $tournament" }
                store.updateTournament(tournament)
            }.launchIn(coroutineScope)
        remoteDataSource.observeTournamentProgressUpdated(null)
            .onEach { progress ->
                logger.debug { "onTournamentProgressUpdated: $progress" }
                store.updateTournamentProgress(progress)
            }.launchIn(coroutineScope)
        remoteDataSource.observeTournamentBatchUpdated(null)
            .onEach { batch ->
                logger.debug { "onTournamentBatchUpdated: $batch" }
                store.updateTournamentBatch(batch)
            }.launchIn(coroutineScope)

        // This is null only for the first list, so the first refetch runs at once; each later list
        // waits for its computed timeout before refetching.
        var lastTimeout: Duration? = null
        store
            .streamActiveTournaments(FetchMode.Cached)
            .map { it.nextTimeout() }
            .onEachLatest { timeout ->
                logger.debug("refreshing active tournaments in $timeout")
                if (lastTimeout != null) {
                    delay(timeout)
                }
                lastTimeout = timeout
                // The refetch is launched in the repository scope rather than run inline, so it is
                // not tied to this block's coroutine when the next list arrives.
                coroutineScope.launch {
                    store.refetchActiveTournaments()
                }
            }
            .launchIn(coroutineScope)
    }

    // Time until the next scheduled start/end or the earliest upcoming end date, at least one minute if already past.
    private fun Collection<Tournament>.nextTimeout(): Duration {
        val now = EloClock.currentTimeMillis()
        val time = now.toZonedDateTime()
        // For each schedule still open (its second time is in the future), the candidate is its
        // end if now is already past its start, or else its start. For example, at 10:00 a window
        // of 9:00–11:00 gives 11:00, and a window of 12:00–13:00 gives 12:00.
        val nextStart = asSequence()
            .mapNotNull { it.nextSchedule(time, true) }
            .filter { it.second > time }
            .map { if (time > it.first) it.second else it.first }
            .map { it.epochMillis }
            .minOrNull()
        // Takes the single earliest end date and drops it if that date is already past, even when
        // other tournaments end later.
        val nextEnd = asSequence()
            .map { it.endDate.epochMillis }
            .minOrNull()
            ?.takeIf { it > now }
        // When both values are found, the earlier one wins; for example, a start in 10 minutes and
        // an end in 30 minutes give a 10-minute timeout.
        val nextEvent = minOf(nextStart ?: 0L, nextEnd ?: Long.MAX_VALUE)
        val timeout = nextEvent - now
        return if (timeout < 0) 1.toDuration(DurationUnit.MINUTES) else timeout.toDuration(DurationUnit.MILLISECONDS)
    }

    /**
     * Guards tournamentFlags; the set exists only in memory and is lost with this instance.
     */
    private val mutex = Mutex()
    private val tournamentFlags = mutableSetOf<String>()

    override suspend fun refresh() {
        store.refresh()
    }

    /**
     * Returns only the first list the store emits: FetchMode.Fresh when refresh is true, otherwise
     * FetchMode.Cached.
     */
    override suspend fun listActiveTournaments(refresh: Boolean): List<Tournament> =
        streamActiveTournaments(
            if (refresh) {
                FetchMode.Fresh
            } else {
                FetchMode.Cached
            },
        ).first()

    override fun streamActiveTournaments(fetchMode: FetchMode): Flow<List<Tournament>> =
        store.streamActiveTournaments(fetchMode)

    override suspend fun listFinishedTournaments(): List<Tournament> {
        return store.listFinishedTournaments()
    }

    override suspend fun getTournament(tournamentId: String): Tournament {
        // An empty ID fails with IllegalArgumentException before the store is consulted.
        require(tournamentId.isNotEmpty()) { "getTournament() called with empty tournament ID" }
        logger.info("getTournament($tournamentId)")
        return store.streamTournament(tournamentId, FetchMode.Cached).first()
    }

    // Runs block repeatedly while the app is resumed; block may return the next interval.
    private fun poll(interval: Duration, block: suspend () -> Duration?): Job {
        // Starting from 0 makes the first computed delay negative, so block runs as soon as the
        // app is first resumed; delay returns immediately for non-positive times.
        var lastUpdate: Long = 0
        var currentDelay = interval
        // transformLatest cancels the running loop whenever the lifecycle emits a new state;
        // states other than Resumed emit nothing, which pauses polling. lastUpdate and
        // currentDelay outlive these restarts, so after a resume the wait is counted from the last
        // run.
        val pollFlow = applicationLifecycle.transformLatest {
            emitAll(
                if (it is EloLifecycle.State.Resumed) {
                    flow<Unit> {
                        while (true) {
                            val delayTime = lastUpdate + currentDelay.inWholeMilliseconds - System.currentTimeMillis()
                            delay(delayTime)
                            // A null result falls back to the base interval rather than keeping
                            // the previous one.
                            currentDelay = block() ?: interval
                            lastUpdate = System.currentTimeMillis()
                        }
                    }
                } else {
                    emptyFlow()
                },
            )
        }
        // The job runs in the repository scope, not the caller's, so it runs until cancelled; the
        // stream methods cancel it in onCompletion.
        return pollFlow.launchIn(coroutineScope)
    }

    override fun streamTournament(tournamentId: String, fetchMode: FetchMode, interval: Duration?): Flow<Tournament> {
        val key = TournamentStoreKey.Tournament(tournamentId)
        logger.info("streamTournament($key): interval=$interval")
        var job: Job? = null
        return store
            .streamTournament(tournamentId, fetchMode)
            .onStart {
                logger.verbose("streamTournament($key).onStart: $interval")
                if (interval != null) {
                    // The refetch result is not used here; returning null keeps the poll at the
                    // fixed interval.
                    job = poll(interval) {
                        logger.verbose("streamTournament($key).poll")
                        store.refetchTournament(tournamentId)
                        null
                    }
                }
            }
            .onCompletion {
                logger.verbose("streamTournament($key).onCompletion")
                job?.cancel()
            }
    }

    override suspend fun getTournaments(tournamentIds: Collection<String>): List<Tournament> =
        store.streamTournaments(tournamentIds, FetchMode.Cached).first()

    override suspend fun joinTournament(tournamentId: String, actorUserId: String): Tournament =
        store.joinTournament(tournamentId, actorUserId)
            ?: throw IllegalArgumentException("Unable to join the tournament $tournamentId.")

    override suspend fun joinTournamentBatch(
        tournamentId: String,
        actorUserId: String,
        runIndex: Int?,
        timezoneOffset: Int?,
    ): JoinTournamentBatchResult {
        return store.joinTournamentBatch(tournamentId, runIndex, timezoneOffset)
    }

    override fun streamTournamentBatch(tournamentId: String?, fetchMode: FetchMode, interval: Duration?): Flow<TournamentBatch?> {
        var job: Job? = null
        // Holds the previous emission so that a replaced open batch can be reported as closed.
        var lastBatch: TournamentBatch? = null
        return store.streamTournamentBatch(tournamentId, fetchMode)
            .let { batches ->
                flow {
                    batches.collect { batch ->
                        // An open batch replaced by another one is reported as closed first.
                        if (lastBatch?.closed == false && batch?.batchId != lastBatch?.batchId) {
                            emit(lastBatch?.copy(closed = true))
                        }
                        lastBatch = batch
                        emit(batch)
                    }
                }
            }
            .onStart {
                // Polling needs both a concrete tournament ID and an interval; otherwise the flow
                // only mirrors the store.
                if (tournamentId != null && interval != null) {
                    logger.verbose("streamTournamentBatch($tournamentId).onStart: $interval")
                    // The next interval is half of the batch's closingIntervalMS, clamped to
                    // between one second and interval. For example, 10000 ms with a 30 s interval
                    // gives 5 s, and 1000 ms gives 500 ms, which is raised to 1 s. A null refetch
                    // result returns null, and the poll falls back to interval.
                    job = poll(interval) {
                        store.refetchTournamentBatch(tournamentId)
                            ?.let { (it.closingIntervalMS * 0.5f).toInt().toDuration(DurationUnit.MILLISECONDS) }
                            ?.coerceIn(1.toDuration(DurationUnit.SECONDS), interval)
                    }
                }
            }
            .onCompletion {
                job?.let { job ->
                    logger.verbose("streamTournamentBatch($tournamentId).onCompletion")
                    job.cancel()
                }
            }
    }

    /**
     * fresh selects FetchMode.Fresh over Cached; only the first emission is returned.
     */
    override suspend fun getTournamentProgress(tournamentId: String, fresh: Boolean): TournamentProgress =
        store.streamTournamentProgress(tournamentId, if (fresh) FetchMode.Fresh else FetchMode.Cached).first()

    override fun streamTournamentProgress(tournamentId: String, fetchMode: FetchMode, interval: Duration?): Flow<TournamentProgress> {
        var job: Job? = null
        return store
            .streamTournamentProgress(tournamentId, fetchMode)
            .onStart {
                if (interval != null) {
                    job = poll(interval) {
                        store.refetchTournamentProgress(tournamentId)
                        null
                    }
                }
            }
            .onCompletion {
                job?.cancel()
            }
    }

    override suspend fun getTournamentProgresses(tournamentIds: Collection<String>): List<TournamentProgress> =
        if (tournamentIds.isEmpty()) {
            emptyList()
        } else {
            store.streamTournamentProgresses(tournamentIds, FetchMode.Cached).first()
        }

    override suspend fun buyIn(tournamentId: String) {
        // Goes straight to the remote source; the store is not updated here.
        remoteDataSource.buyIn(tournamentId)
    }

    override suspend fun buyOnFire(tournamentId: String) {
        remoteDataSource.buyOnFire(tournamentId)
    }

    override suspend fun flagTournament(tournamentId: String, flag: Boolean) {
        // Adding an ID that is already present, or removing one that is absent, leaves the set
        // unchanged.
        mutex.withLock {
            if (flag) {
                tournamentFlags.add(tournamentId)
            } else {
                tournamentFlags.remove(tournamentId)
            }
        }
    }

    override suspend fun isTournamentFlagged(tournamentId: String): Boolean =
        mutex.withLock {
            tournamentFlags.contains(tournamentId)
        }
}
