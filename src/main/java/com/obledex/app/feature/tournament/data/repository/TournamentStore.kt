/*
 * Caches tournament data from a remote source and serves it as flows of domain models. A Store5
 * store keyed by TournamentStoreKey fetches from RemoteTournamentDataSource, with single
 * tournaments and progresses going through debounced batched fetchers. It writes results to an
 * ObjectBox DAO, except batches, which go to a StreamCache and an event channel. The stream
 * methods read back through the store, skip loading and no-new-data responses, and convert remote
 * entities to domain models. The update and join methods write to the same DAOs directly, and
 * updateTournament bumps the active-list timestamp so the active-list stream emits again.
 */
package com.obledex.app.feature.tournament.data.repository

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.datastore.BatchedFetcher
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.fetch
import com.obledex.app.core.datastore.get
import com.obledex.app.core.datastore.stream
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.StreamCache
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentDataSource
import com.obledex.app.feature.tournament.data.entities.local.ActiveTournamentsMetaData
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.Tournament
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentProgress
import com.obledex.app.feature.tournament.domain.repository.JoinTournamentBatchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

/**
 * The injected coroutineScope, by default a DisposableCoroutineScope, runs both batched fetchers
 * and the DAO initialization.
 */
internal class TournamentStore(
    private val actorManager: ActorManager,
    private val remoteDataSource: RemoteTournamentDataSource,
    coroutineScope: CoroutineScope = DisposableCoroutineScope()
) {

    private val logger = EloLogger()
    /**
     * Holds tournaments, progresses and the active-list metadata in one "tournaments" namespace,
     * told apart only by their keys.
     */
    private val dataDao = ObjectBoxDao("tournaments")
    /**
     * Batches are kept here rather than in dataDao, in a cache created with a five-minute
     * duration, and are read back as a stream per tournament id.
     */
    private val batchDao = StreamCache<String, BatchData>(5.minutes)
    /**
     * Receives every batch written, whatever its tournament, so streamTournamentBatch can follow
     * all of them when no id is given; it is created with a capacity argument of 10.
     */
    private val batchEvents = EventChannel<BatchData>(10)

    /**
     * Requests arriving within 25 ms of each other are merged into one listTournaments call with
     * one id selector each. The result is keyed by tournamentId so each waiting caller can take
     * its own entry.
     */
    private val tournamentFetcher = BatchedFetcher(
        coroutineScope = coroutineScope,
        debounce = 25.milliseconds,
        block = { ids ->
            remoteDataSource.listTournaments(
                ids.map { id -> RemoteTournamentApi.TournamentIdSelector(tournamentId = id) }
            )
                .associateBy { it.tournamentId }
        }
    )
    /**
     * Works like tournamentFetcher but for progresses, passing the raw id list to
     * listTournamentProgresses.
     */
    private val tournamentProgressFetcher = BatchedFetcher(
        coroutineScope = coroutineScope,
        debounce = 25.milliseconds,
        block = { ids ->
            remoteDataSource.listTournamentProgresses(ids)
                .associateBy { it.tournamentId }
        }
    )

    private val tournamentConverter = TournamentConverter()
    private val tournamentProgressConverter = TournamentProgressConverter()

    /**
     * Values are typed as Any, so every reader, writer and stream casts to the type that the key
     * kind's fetcher produces. A Tournament fetch with no entry in the batched response fails
     * through requireNotNull. The memory cache holds at most 20 entries.
     */
    private val store = StoreBuilder.from<TournamentStoreKey, Any, Any>(
        fetcher = Fetcher.of { key ->
            when (key) {
                is TournamentStoreKey.ActiveTournaments -> {
                    // One remote call returns both the upcoming tournaments for the actor's
                    // region, or Global when the region is null, and the tournaments the actor has
                    // joined.
                    val actor = actorManager.actorUser()
                    ActiveTournamentsStoreData(
                        remoteDataSource.listTournaments(
                            listOf(
                                RemoteTournamentApi.UpcomingTournamentSelector(
                                    region = actor.region ?: Region.Global,
                                    language = null
                                ),
                                RemoteTournamentApi.JoinedTournamentSelector(
                                    userId = actor.userId
                                )
                            )
                        )
                    )
                }
                is TournamentStoreKey.Tournament -> requireNotNull(tournamentFetcher.fetch(key.id))
                is TournamentStoreKey.TournamentProgress -> tournamentProgressFetcher.fetch(key.tournamentId)
                    ?: run {
                        // No remote progress yet: the actor is reported as not eligible, with no points
                        val actor = actorManager.actorUser()
                        RemoteTournamentProgress(
                            userId = actor.userId,
                            tournamentId = key.tournamentId,
                            eligible = false,
                            points = 0
                        )
                    }
                is TournamentStoreKey.TournamentBatch -> {
                    // The batch is wrapped in BatchData so a null batch is still a value the store
                    // can cache and emit.
                    BatchData(
                        batch = remoteDataSource.getCurrentTournamentBatch(key.tournamentId)
                    )
                }
            }
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = { storeKey ->
                when (storeKey) {
                    is TournamentStoreKey.ActiveTournaments ->
                        dataDao.stream<ActiveTournamentsMetaData?>(ACTIVE_TOURNAMENTS_KEY)
                            .distinctUntilChangedBy { it?.timestamp }
                            .map { metaData ->
                                metaData?.let {
                                    // Rebuilds the list by looking up each stored id, and silently
                                    // skips ids with no stored tournament. Because of the
                                    // timestamp dedupe above, changes to a tournament record alone
                                    // do not emit here; updateTournament bumps the timestamp for
                                    // that reason.
                                    ActiveTournamentsStoreData(
                                        it.ids.mapNotNull { id -> dataDao.get<RemoteTournament>(id) },
                                        it.timestamp
                                    )
                                }
                            }
                    is TournamentStoreKey.Tournament -> dataDao.stream<RemoteTournament>(storeKey.id)
                    is TournamentStoreKey.TournamentProgress -> {
                        dataDao.stream<RemoteTournamentProgress>(storeKey.id)
                    }
                    is TournamentStoreKey.TournamentBatch -> {
                        // Batches are streamed from batchDao, not from dataDao.
                        batchDao.stream(storeKey.tournamentId)
                    }
                }
            },
            writer = { storeKey, storeVal ->
                when (storeKey) {
                    is TournamentStoreKey.ActiveTournaments -> {
                        val data = storeVal as ActiveTournamentsStoreData
                        // Each tournament is stored under its own id, so Tournament keys and the
                        // active list share the same records.
                        dataDao.putAll(data.tournaments.associateBy { it.tournamentId })
                        // The metadata keeps the ids in the order the fetch returned them, which
                        // is the order the reader rebuilds.
                        dataDao.put(
                            ACTIVE_TOURNAMENTS_KEY,
                            ActiveTournamentsMetaData(
                                ids = data.tournaments.map { it.tournamentId }
                            )
                        )
                    }
                    is TournamentStoreKey.Tournament ->
                        updateTournament(storeVal as RemoteTournament)
                    is TournamentStoreKey.TournamentProgress -> {
                        // Progress entries are stored with a seven-day TTL, the same as
                        // tournaments in updateTournament.
                        dataDao.put(
                            storeKey.id,
                            storeVal,
                            ttl = 7.days.inWholeMilliseconds
                        )
                    }
                    is TournamentStoreKey.TournamentBatch -> {
                        val data = storeVal as BatchData
                        batchDao.put(storeKey.tournamentId, data)
                        // Emitting after the put lets id-less batch streams see store-driven
                        // updates too, not only those from updateTournamentBatch.
                        batchEvents.tryEmit(data)
                    }
                }
            },
            delete = { storeKey ->
                when (storeKey) {
                    is TournamentStoreKey.ActiveTournaments -> dataDao.remove(ACTIVE_TOURNAMENTS_KEY)
                    is TournamentStoreKey.Tournament -> dataDao.remove(storeKey.id)
                    is TournamentStoreKey.TournamentBatch -> batchDao.remove(storeKey.tournamentId)
                    is TournamentStoreKey.TournamentProgress -> dataDao.remove(storeKey.id)
                }
            },
            deleteAll = {
                dataDao.removeAll()
            }
        )
    ).cachePolicy(
        MemoryPolicy.builder<TournamentStoreKey, Any>()
            .setMaxSize(20)
            .build()
    ).build()

    /**
     * The DAO is initialized with DATA_VERSION on the injected scope, and the constructor does not
     * wait for it.
     */
    init {
        coroutineScope.launch {
            dataDao.initialize(DATA_VERSION)
        }
    }

    /**
     * Refreshes the active list first, then refetches the progress of every tournament it holds in
     * parallel. coroutineScope returns only after all children finish, and a failure in one
     * cancels the others and is rethrown.
     */
    suspend fun refresh() {
        val activeTournaments = store.fresh(TournamentStoreKey.ActiveTournaments) as ActiveTournamentsStoreData
        coroutineScope {
            activeTournaments.tournaments.map { tournament ->
                async { refetchTournamentProgress(tournament.tournamentId) }
            }
        }.awaitAll()
    }

    suspend fun refetchActiveTournaments() {
        store.fresh(TournamentStoreKey.ActiveTournaments)
    }

    suspend fun refetchTournament(tournamentId: String) {
        store.fresh(TournamentStoreKey.Tournament(tournamentId))
    }

    suspend fun refetchTournamentProgress(tournamentId: String) {
        store.fresh(TournamentStoreKey.TournamentProgress(tournamentId))
    }

    /**
     * Forces a remote fetch and returns the batch it produced, which may be null.
     */
    suspend fun refetchTournamentBatch(tournamentId: String): TournamentBatch? {
        val batchData = store.fresh(TournamentStoreKey.TournamentBatch(tournamentId)) as BatchData
        return batchData.batch
    }

    /**
     * Used by the store writer for Tournament keys and by joinTournament, so every tournament
     * write goes through the timestamp bump below.
     */
    suspend fun updateTournament(tournament: RemoteTournament) {
        logger.debug("updating tournament ${tournament.tournamentId}")
        dataDao.put(
            tournament.tournamentId,
            tournament,
            ttl = 7.days.inWholeMilliseconds
        )

        // Without stored active-list metadata there is no active stream to notify, so the method
        // stops after the put.
        val activeTournaments =
            dataDao.get<ActiveTournamentsMetaData>(ACTIVE_TOURNAMENTS_KEY) ?: return
        // For example, with active ids [a, b], updating c returns here, while updating b rewrites
        // the metadata with the current time.
        if (activeTournaments.ids.none { it == tournament.tournamentId }) return

        // Touch the timestamp so readers of the active list pick up the change
        dataDao.put(
            ACTIVE_TOURNAMENTS_KEY,
            activeTournaments.copy(timestamp = EloClock.currentTimeMillis())
        )
    }

    /**
     * Writes straight to the DAO under a "p:"-prefixed key, without a remote fetch and without
     * touching the active-list timestamp.
     */
    suspend fun updateTournamentProgress(tournamentProgress: RemoteTournamentProgress) {
        dataDao.put(
            "p:${tournamentProgress.tournamentId}",
            tournamentProgress,
            ttl = 7.days.inWholeMilliseconds
        )
    }

    /**
     * Mirrors the store writer for TournamentBatch keys: it caches the batch and then emits it on
     * batchEvents.
     */
    fun updateTournamentBatch(batch: TournamentBatch) {
        val data = BatchData(batch)
        batchDao.put(batch.tournamentId, data)
        batchEvents.tryEmit(data)
    }

    /**
     * Any response left after the filter is expected to carry data, and requireData throws
     * otherwise. Responses with a timestamp equal to the previous one are dropped before
     * conversion.
     */
    fun streamActiveTournaments(fetchMode: FetchMode): Flow<List<Tournament>> {
        return store.stream(StoreReadRequest.fetch(TournamentStoreKey.ActiveTournaments, fetchMode))
            .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
            .map { response -> response.requireData() as ActiveTournamentsStoreData }
            .distinctUntilChangedBy { it.timestamp }
            .map { tournaments ->
                val actor = actorManager.actorUser()
                // Tournaments that the converter maps to null are left out of the list rather than
                // failing the flow.
                tournaments.tournaments
                    .mapNotNull { tournamentConverter.fromRemoteToLocal(it, actor.userId) }
            }
    }

    /**
     * Unlike the active-list stream, a tournament the converter rejects fails this flow through
     * requireNotNull.
     */
    fun streamTournament(id: String, fetchMode: FetchMode): Flow<Tournament> {
        return store.stream(StoreReadRequest.fetch(TournamentStoreKey.Tournament(id), fetchMode))
            .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
            .map { response ->
                requireNotNull(
                    tournamentConverter.fromRemoteToLocal(
                        response.requireData() as RemoteTournament,
                        actorManager.actorUser().userId
                    )
                )
            }
    }

    /**
     * An empty id set yields a single empty list instead of relying on combine with no inputs.
     */
    fun streamTournaments(tournamentIds: Collection<String>, fetchMode: FetchMode): Flow<List<Tournament>> {
        if (tournamentIds.isEmpty()) {
            return flowOf(emptyList())
        }
        // combine emits only after every per-id stream has emitted at least once. The list then
        // follows the iteration order of tournamentIds, and each later emission from any id
        // produces a new full list.
        return combine(
            tournamentIds.map { id ->
                streamTournament(id, fetchMode)
            }
        ) { it.toList() }
    }

    /**
     * The progress fetcher never yields null, so an actor with no remote progress receives the
     * not-eligible, zero-point value.
     */
    fun streamTournamentProgress(tournamentId: String, fetchMode: FetchMode): Flow<TournamentProgress> {
        return store.stream(StoreReadRequest.fetch(TournamentStoreKey.TournamentProgress(tournamentId), fetchMode))
            .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
            .map { response ->
                tournamentProgressConverter.fromRemoteToLocal(response.requireData() as RemoteTournamentProgress)
            }
    }

    /**
     * Follows the same empty-input and combine rules as streamTournaments, but for progresses.
     */
    fun streamTournamentProgresses(tournamentIds: Collection<String>, fetchMode: FetchMode): Flow<List<TournamentProgress>> {
        if (tournamentIds.isEmpty()) {
            return flowOf(emptyList())
        }
        return combine(
            tournamentIds.map { id ->
                streamTournamentProgress(id, fetchMode)
            }
        ) { it.toList() }
    }

    /**
     * With an id, the batch comes through the store and may be null. Without one, batches are
     * taken from batchEvents, so only updates emitted after subscribing are seen.
     */
    fun streamTournamentBatch(tournamentId: String?, fetchMode: FetchMode): Flow<TournamentBatch?> {
        return if (tournamentId == null) {
            // Without an id, follow every batch update as it is emitted
            batchEvents
                .mapNotNull { data -> data.batch }
        }
        else {
            store.stream(StoreReadRequest.fetch(TournamentStoreKey.TournamentBatch(tournamentId), fetchMode))
                .filterNot { it is StoreReadResponse.Loading || it is StoreReadResponse.NoNewData }
                .map { response -> (response.requireData() as BatchData).batch }
        }
    }

    suspend fun joinTournament(
        tournamentId: String,
        actorUserId: String
    ): Tournament? {
        logger.debug("joinTournament: $tournamentId")
        val result = remoteDataSource.joinTournament(tournamentId)
        updateTournament(result)
        // The joined tournament is stored first, so open streams see it. The result is converted
        // for the given actorUserId rather than the actor from actorManager, and may be null.
        return tournamentConverter.fromRemoteToLocal(result, actorUserId)
    }

    suspend fun joinTournamentBatch(
        tournamentId: String,
        runIndex: Int?,
        timezoneOffset: Int?
    ): JoinTournamentBatchResult {
        logger.debug("joinTournamentBatch: $tournamentId")
        val result = remoteDataSource.joinTournamentBatch(tournamentId, runIndex, timezoneOffset)
        logger.debug("joinTournamentBatch: $tournamentId -> ${result::class.java.simpleName}")

        // Only a BatchUpdated result changes the local cache; every other result is returned
        // unchanged.
        if (result is JoinTournamentBatchResult.BatchUpdated) {
            updateTournamentBatch(result.batch)
        }

        return result
    }

    /**
     * Reads the joined tournaments directly from the remote source, without the store or the DAO.
     */
    suspend fun listFinishedTournaments(): List<Tournament> {
        val actor = actorManager.actorUser()
        val now = EloClock.now()
        // A tournament counts as finished when flagged so or when its end date has been reached.
        // An end date equal to now is included.
        return remoteDataSource.listJoinedTournaments(actor.userId)
            .filter { it.finished || now >= it.endDate }
            .mapNotNull { tournamentConverter.fromRemoteToLocal(it, actor.userId) }
    }

    companion object {
        /**
         * This metadata key shares the dataDao namespace with tournament ids.
         */
        private const val ACTIVE_TOURNAMENTS_KEY = "Tournaments"
        /**
         * Passed to dataDao.initialize when the store is constructed.
         */
        private const val DATA_VERSION = 4
    }

}
