/*
 * Serves puzzles, puzzle progress and puzzle game statuses for the current actor through one
 * Store5 store. The fetcher pulls from the remote source, the writer saves into the local source,
 * and the reader streams back out of the local source as StoreData. All public reads and streams
 * go through that store, except game statuses for other users, which go to the remote source
 * directly. The init block subscribes to remote update events, actor language changes and session
 * changes. It uses them to write to the local source, clear cached entries or re-read them in the
 * background on its own scope. Puzzle settings skip the store and go straight to local storage.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.datastore.FetchMode
import com.obledex.app.core.datastore.fetch
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.session.api.onSessionChanged
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.data.datasource.LocalPuzzleDataSource
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleApi
import com.obledex.app.feature.puzzle.data.datasource.RemotePuzzleDataSource
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.obledex.app.feature.puzzle.data.entities.asPuzzle
import com.obledex.app.feature.puzzle.data.entities.asPuzzleGameStatus
import com.obledex.app.feature.puzzle.data.entities.asPuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleSettings
import com.obledex.app.feature.puzzle.domain.repository.PuzzleRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import org.mobilenativefoundation.store.store5.impl.extensions.get

internal class DefaultPuzzleRepository(
    private val remotePuzzleDataSource: RemotePuzzleDataSource,
    private val localPuzzleDataSource: LocalPuzzleDataSource,
    private val actorManager: ActorManager,
) : PuzzleRepository {
    /**
     * Used for errors from the writer and update logs from init; the debug helper also routes
     * through it when enabled.
     */
    private val logger: Logger = EloLogger()

    /**
     * Every background subscription started in init and every re-read it triggers runs here, so
     * they live as long as this scope.
     */
    private val coroutineScope = DisposableCoroutineScope()

    /**
     * The fetcher output type is Any because each key yields a different remote shape. The writer
     * casts it back per key, so the fetcher branch and the writer branch for a key must agree on
     * that shape.
     */
    private val store: Store<StoreKey, StoreData> =
        StoreBuilder
            .from<StoreKey, Any, StoreData>(
                fetcher =
                    Fetcher.of { key ->
                        when (key) {
                            is StoreKey.PuzzlesForActor -> {
                                debug { "fetching PuzzlesForActor" }
                                val user = actorManager.actorUser()
                                // Set union, so a default language already in the list adds no
                                // extra selector. For example, languages [en, fr] with default en
                                // gives {en, fr}, which means two selectors and one listPuzzles
                                // call.
                                val languages = user.languages.toMutableSet() + user.defaultLanguage
                                // Whole minutes of the current UTC offset, truncated by integer
                                // division. For example, +05:30 is 19800 s, giving 330, and -03:00
                                // gives -180.
                                val offsetMinutes = EloClock.now().offset.totalSeconds / 60
                                val selectors =
                                    languages.map { language ->
                                        RemotePuzzleApi.PuzzlesForActorSelector(
                                            language = language,
                                            timezoneOffset = offsetMinutes,
                                        )
                                    }
                                // The languages travel with the puzzles so the writer can store
                                // which language set this list was built for. The actor language
                                // watcher in init compares against that stored set.
                                StoreData.RemotePuzzlesForActor(
                                    puzzles = remotePuzzleDataSource.listPuzzles(selectors),
                                    languages = languages,
                                )
                            }

                            is StoreKey.PuzzleById -> {
                                // first throws NoSuchElementException when the response holds no
                                // puzzle with this id, so that fetch fails instead of writing
                                // anything.
                                remotePuzzleDataSource
                                    .listPuzzles(
                                        selectors = listOf(RemotePuzzleApi.PuzzleIdSelector(puzzleId = key.puzzleId)),
                                    ).first { it.puzzleId == key.puzzleId }
                            }

                            is StoreKey.PuzzleGameStatusForActor -> {
                                debug { "fetching PuzzleGameStatusForActor" }
                                remotePuzzleDataSource.listPuzzleGameStatuses(
                                    selectors =
                                        listOf(
                                            RemotePuzzleApi
                                                .PuzzleGameStatusForActorSelector(),
                                        ),
                                )
                            }

                            is StoreKey.PuzzleProgressesForActor -> {
                                debug { "fetching PuzzleProgressesForActor" }
                                val user = actorManager.actorUser()
                                val languages = user.languages.toMutableSet() + user.defaultLanguage
                                remotePuzzleDataSource.listPuzzleProgresses(
                                    selectors =
                                        languages.map { language ->
                                            RemotePuzzleApi.PuzzleProgressesForActorSelector(
                                                language = language,
                                            )
                                        },
                                )
                            }

                            is StoreKey.PuzzleProgressByPuzzleId -> {
                                // find returns null when the remote has no progress for this
                                // puzzle. The null is still wrapped and written, so the local
                                // entry can be set to no progress.
                                val puzzleProgress =
                                    remotePuzzleDataSource
                                        .listPuzzleProgresses(
                                            selectors =
                                                listOf(
                                                    RemotePuzzleApi
                                                        .PuzzleProgressByPuzzleIdSelector(puzzleId = key.puzzleId),
                                                ),
                                        ).find { it.puzzleId == key.puzzleId }
                                StoreData.RemotePuzzleProgressData(
                                    progress = puzzleProgress,
                                )
                            }
                        }
                    },
                sourceOfTruth =
                    SourceOfTruth.of(
                        reader = { key ->
                            when (key) {
                                is StoreKey.PuzzlesForActor -> {
                                    // Emissions with an unchanged timestamp are dropped, so local
                                    // rewrites of the same snapshot do not reach store collectors
                                    // again.
                                    localPuzzleDataSource
                                        .streamPuzzlesForActor()
                                        .distinctUntilChangedBy { it?.timestamp }
                                        .map { it?.let { StoreData.PuzzlesData(it.puzzles, it.timestamp) } }
                                }

                                is StoreKey.PuzzleById -> {
                                    localPuzzleDataSource
                                        .streamPuzzleById(key.puzzleId)
                                        .map { it?.let { StoreData.PuzzleData(it) } }
                                }

                                is StoreKey.PuzzleGameStatusForActor -> {
                                    localPuzzleDataSource
                                        .streamPuzzleGameStatusForActor()
                                        .map { it?.let { StoreData.PuzzleGameStatusesData(it.status) } }
                                }

                                is StoreKey.PuzzleProgressesForActor -> {
                                    localPuzzleDataSource
                                        .streamPuzzleProgressesForActor()
                                        .map { it?.let { StoreData.PuzzleProgressesData(it.progresses) } }
                                }

                                is StoreKey.PuzzleProgressByPuzzleId -> {
                                    localPuzzleDataSource
                                        .streamPuzzleProgressByPuzzleId(key.puzzleId)
                                        .onEach { println("streamPuzzleProgressByPuzzleId(${key.puzzleId}): $it") }
                                        .map { it?.let { StoreData.PuzzleProgressData(it) } }
                                }
                            }
                        },
                        writer = { key, data ->
                            runCatching {
                                // runCatching turns a wrong cast or a local write failure into a
                                // logged error, so the store's write never throws from here.
                                when (key) {
                                    is StoreKey.PuzzlesForActor -> {
                                        // This cast relies on the PuzzlesForActor fetcher branch
                                        // returning RemotePuzzlesForActor.
                                        data as StoreData.RemotePuzzlesForActor
                                        debug {
                                            "writing PuzzlesForActor:\n" +
                                                data.puzzles.joinToString("\n")
                                        }
                                        localPuzzleDataSource.putPuzzlesForActor(
                                            puzzles =
                                                data.puzzles.mapNotNull {
                                                    // Remote puzzles that asPuzzle cannot convert return
                                                    // null and are dropped, so the stored list can be
                                                    // shorter than the remote one.
                                                    it.asPuzzle()
                                                },
                                            languages = data.languages,
                                        )
                                    }

                                    is StoreKey.PuzzleById -> {
                                        (data as RemotePuzzle)
                                            .asPuzzle()
                                            ?.let { localPuzzleDataSource.putPuzzle(it) }
                                            ?: return@runCatching
                                    }

                                    is StoreKey.PuzzleGameStatusForActor -> {
                                        // This unchecked cast relies on the fetcher returning the
                                        // game status list unwrapped for this key.
                                        data as Collection<RemotePuzzleGameStatus>
                                        val statuses = data.map { it.asPuzzleGameStatus() }
                                        debug {
                                            "writing PuzzleGameStatusForActor:\n" + data.joinToString("\n")
                                        }
                                        localPuzzleDataSource.putPuzzleGameStatusForActor(puzzleGameStatuses = statuses)
                                    }

                                    is StoreKey.PuzzleProgressesForActor -> {
                                        data as Collection<RemotePuzzleProgress>
                                        debug {
                                            "writing PuzzleProgressesForActor:\n" +
                                                data.joinToString("\n")
                                        }
                                        localPuzzleDataSource.putPuzzleProgressesForActor(
                                            progresses = data.map { it.asPuzzleProgress() },
                                        )
                                    }

                                    is StoreKey.PuzzleProgressByPuzzleId -> {
                                        // The progress stays null when the fetcher found none, and
                                        // putPuzzleProgress receives that null.
                                        localPuzzleDataSource.putPuzzleProgress(
                                            puzzleId = key.puzzleId,
                                            progress =
                                                (
                                                    data
                                                        as StoreData.RemotePuzzleProgressData
                                                ).progress
                                                    ?.asPuzzleProgress(),
                                        )
                                    }
                                }
                            }.onFailure {
                                // The failure ends here. The store is not told, and the local data
                                // for the key stays as it was.
                                logger.error(it) {
                                    "unable to write $key"
                                }
                            }
                        },
                        delete = { key ->
                            when (key) {
                                is StoreKey.PuzzlesForActor -> {
                                    debug { "deleting PuzzlesForActor" }
                                    localPuzzleDataSource.deletePuzzlesForActor()
                                }

                                is StoreKey.PuzzleById -> {
                                    localPuzzleDataSource.deletePuzzleById(key.puzzleId)
                                }

                                else -> {}
                            }
                        },
                        deleteAll = {
                            localPuzzleDataSource.deleteAll()
                        },
                    ),
            ).build()

    /**
     * The store property is declared above this block, so it is already built when these
     * subscriptions use it.
     */
    init {
        // Each progress pushed by the remote is written locally first. A re-read of that puzzle's
        // progress key is then launched separately so that onEach does not suspend on the store.
        remotePuzzleDataSource
            .observePuzzleProgressUpdated()
            .onEach { logger.debug { "onPuzzleProgressUpdated: $it" } }
            .map { it.asPuzzleProgress() }
            .onEach {
                // delete the general cache for user forcing to refresh only if finished
                if (it.finished) {
                    // clear drops the actor puzzle list from the store. Through the delete handler
                    // it also removes the local copy, so the next read of the list goes to the
                    // network.
                    store.clear(key = StoreKey.PuzzlesForActor)
                }
                localPuzzleDataSource.putPuzzleProgress(
                    puzzleId = it.puzzleId,
                    progress = it,
                )
                // skipMemory bypasses the memory cache without a network fetch, so the store picks
                // up the progress just written locally.
                coroutineScope.launch { skipMemory(StoreKey.PuzzleProgressByPuzzleId(it.puzzleId)) }
            }.launchIn(coroutineScope)

        // Remote puzzle updates that asPuzzle cannot convert are skipped. The others overwrite the
        // local puzzle and trigger a re-read of that puzzle's key.
        remotePuzzleDataSource
            .observePuzzleUpdated()
            .onEach { logger.debug { "onPuzzleUpdated: $it" } }
            .mapNotNull { it.asPuzzle() }
            .onEach {
                localPuzzleDataSource.putPuzzle(it)
                coroutineScope.launch { skipMemory(StoreKey.PuzzleById(puzzleId = it.puzzleId)) }
            }.launchIn(coroutineScope)

        // Each converted status is stored singly. The whole actor status key is then re-read,
        // since it is one list.
        remotePuzzleDataSource
            .observePuzzleGameStatusUpdated()
            .onEach { logger.debug { "onPuzzleGameStatusUpdated: $it" } }
            .mapNotNull { it.asPuzzleGameStatus() }
            .onEach {
                localPuzzleDataSource.putPuzzleGameStatus(it)
                coroutineScope.launch { skipMemory(StoreKey.PuzzleGameStatusForActor) }
            }.launchIn(coroutineScope)

        // Reacts only when the combined language list changes. It then compares that list with the
        // languages stored alongside the cached puzzle list.
        actorManager.actorUser
            .filterNotNull()
            .map { (it.languages + it.defaultLanguage).toList() }
            .distinctUntilChanged()
            .onEach { languages ->
                val currentDataLanguages =
                    localPuzzleDataSource.listPuzzlesForActorLanguages()
                        ?: return@onEach
                // Clears when the counts differ or any new language is missing. For example,
                // stored {en, fr} against [en, de] has equal sizes but de is missing, so the cache
                // is cleared. If no languages are stored, onEach returned earlier and nothing is
                // cleared.
                if (currentDataLanguages.size != languages.size || !currentDataLanguages.containsAll(languages)) {
                    logger.debug {
                        "onActorLanguagesChanged: ${languages.joinToString()}"
                    }
                    store.clear(key = StoreKey.PuzzlesForActor)
                }
            }.launchIn(coroutineScope)

        coroutineScope.launch {
            // On each session change the actor puzzle list is re-read with a refresh, using this
            // same scope.
            remotePuzzleDataSource.sessionManager.onSessionChanged(
                coroutineScope = coroutineScope,
                block = { refresh(StoreKey.PuzzlesForActor) },
            )
        }
    }

    /**
     * While false, every call to debug is dropped without building its message.
     */
    private var withDebugLogs: Boolean = false

    /**
     * The callback is passed through unevaluated, so message strings are built only when the flag
     * is on.
     */
    private fun debug(
        cause: Throwable? = null,
        marker: Marker? = null,
        callback: LogFormatter.() -> String,
    ) {
        if (withDebugLogs) {
            logger.debug(cause, marker, callback)
        }
    }

    /**
     * fresh goes to the network and get may answer from cache. The cast throws ClassCastException
     * if the store returns any other StoreData for this key.
     */
    override suspend fun listPuzzlesForActor(forceRefresh: Boolean): List<Puzzle> {
        val storeKey = StoreKey.PuzzlesForActor
        return if (forceRefresh) {
            store.fresh(storeKey)
        } else {
            store.get(storeKey)
        }.let { it as StoreData.PuzzlesData }.puzzles
    }

    /**
     * Only Data responses carrying PuzzlesData pass, so errors and no-new-data responses are
     * silently dropped. Repeats with the same timestamp are also suppressed.
     */
    override fun streamPuzzlesForActor(fetchMode: FetchMode): Flow<List<Puzzle>> =
        store
            .stream(
                request = StoreReadRequest.fetch(key = StoreKey.PuzzlesForActor, fetchMode = fetchMode),
            ).filterNot { it is StoreReadResponse.Loading }
            .mapNotNull { (it as? StoreReadResponse.Data)?.value as? StoreData.PuzzlesData }
            .distinctUntilChangedBy { it.timestamp }
            .map { it.puzzles }

    override suspend fun listPuzzleProgressesForActor(forceRefresh: Boolean): List<PuzzleProgress> {
        val atomicKey = StoreKey.PuzzleProgressesForActor
        return if (forceRefresh) {
            store.fresh(atomicKey)
        } else {
            store.get(atomicKey)
        }.let { it as StoreData.PuzzleProgressesData }.progresses
    }

    /**
     * Each id is its own store key and is read one after another, so n ids mean up to n separate
     * store reads. Results keep input order. Ids whose result is not PuzzleData are left out, so
     * the list may be shorter than the input, and an empty input returns an empty list.
     */
    override suspend fun listPuzzlesById(
        puzzleIds: Collection<String>,
        forceRefresh: Boolean,
    ): List<Puzzle> {
        val result = mutableListOf<Puzzle>()
        puzzleIds.forEach { puzzleId ->
            val atomicKey = StoreKey.PuzzleById(puzzleId = puzzleId)
            if (forceRefresh) {
                store.fresh(atomicKey)
            } else {
                store.get(atomicKey)
            }.let { (it as? StoreData.PuzzleData)?.puzzle }?.also(result::add)
        }

        return result
    }

    /**
     * Like listPuzzlesById, but entries whose stored progress is null are skipped as well. For
     * example, three ids where one has no progress return two items.
     */
    override suspend fun listPuzzleProgressesByPuzzleId(
        puzzleIds: Collection<String>,
        forceRefresh: Boolean,
    ): List<PuzzleProgress> {
        // Returns before touching the store at all.
        if (puzzleIds.isEmpty()) return emptyList()

        val result = mutableListOf<PuzzleProgress>()
        puzzleIds.forEach { puzzleId ->
            val atomicKey = StoreKey.PuzzleProgressByPuzzleId(puzzleId)
            if (forceRefresh) {
                store.fresh(atomicKey)
            } else {
                store.get(atomicKey)
            }.let { it as? StoreData.PuzzleProgressData }?.progress?.also(result::add)
        }

        return result
    }

    /**
     * requireData throws on an error response, which ends this flow for the collector. Loading
     * states are filtered out first so they never reach requireData.
     */
    override fun streamPuzzleById(
        puzzleId: String,
        forceRefresh: Boolean,
    ): Flow<Puzzle> =
        store
            .stream(
                request =
                    StoreReadRequest.cached(
                        key = StoreKey.PuzzleById(puzzleId = puzzleId),
                        refresh = forceRefresh,
                    ),
            ).filterNot { it is StoreReadResponse.Loading }
            .map { (it.requireData() as StoreData.PuzzleData).puzzle }

    /**
     * Same pattern as streamPuzzleById. An error response ends the flow through requireData.
     */
    override fun streamPuzzleProgressByPuzzleId(
        puzzleId: String,
        forceRefresh: Boolean,
    ): Flow<PuzzleProgress> =
        store
            .stream(
                request =
                    StoreReadRequest.cached(
                        key = StoreKey.PuzzleProgressByPuzzleId(puzzleId),
                        refresh = forceRefresh,
                    ),
            ).filterNot { it is StoreReadResponse.Loading }
            .map { (it.requireData() as StoreData.PuzzleProgressData).progress }

    /**
     * Same filtering as streamPuzzlesForActor, applied to the actor's progress list.
     */
    override fun streamPuzzleProgressesForActor(fetchMode: FetchMode): Flow<List<PuzzleProgress>> =
        store
            .stream(
                request =
                    StoreReadRequest.fetch(
                        key = StoreKey.PuzzleProgressesForActor,
                        fetchMode = fetchMode,
                    ),
            ).filterNot { it is StoreReadResponse.Loading }
            .mapNotNull { (it as? StoreReadResponse.Data)?.value as? StoreData.PuzzleProgressesData }
            .distinctUntilChangedBy { it.timestamp }
            .map { it.progresses }

    /**
     * Same filtering as streamPuzzlesForActor, applied to the actor's game status list.
     */
    override fun streamPuzzleGameStatusesForActor(fetchMode: FetchMode): Flow<List<PuzzleGameStatus>> =
        store
            .stream(
                request =
                    StoreReadRequest.fetch(
                        key = StoreKey.PuzzleGameStatusForActor,
                        fetchMode = fetchMode,
                    ),
            ).filterNot { it is StoreReadResponse.Loading }
            .mapNotNull { (it as? StoreReadResponse.Data)?.value as? StoreData.PuzzleGameStatusesData }
            .distinctUntilChangedBy { it.timestamp }
            .map { it.statuses }

    /**
     * Only the actor's own statuses are cached. Any other user id is queried remotely on each
     * call, and forceRefresh has no effect on that path.
     */
    override suspend fun listPuzzleGameStatuses(
        userId: String,
        gameId: String?,
        forceRefresh: Boolean,
    ): List<PuzzleGameStatus> {
        // actorUser() is called on every invocation to decide which path to take.
        return if (userId != actorManager.actorUser().userId) {
            remotePuzzleDataSource.listPuzzleGameStatuses(
                selectors =
                    listOf(
                        RemotePuzzleApi
                            .PuzzleGameStatusByUserIdSelector(
                                userId = userId,
                                gameId = gameId,
                            ),
                    ),
            ).map { it.asPuzzleGameStatus() }
        } else {
            val atomicKey = StoreKey.PuzzleGameStatusForActor
            if (forceRefresh) {
                store.fresh(atomicKey)
            } else {
                store.get(atomicKey)
            }.let {
                    // The store holds every status for the actor, so the gameId filter runs in
                    // memory. A null gameId returns the whole list.
                    it
                        as StoreData
                            .PuzzleGameStatusesData
                }.statuses
                .filter { status -> gameId == null || status.gameId == gameId }
        }
    }

    /**
     * Always remote and uncached: one selector per user, all sharing the same gameId, sent in a
     * single listPuzzleGameStatuses call.
     */
    override suspend fun listPuzzleGameStatuses(
        userIds: Collection<String>,
        gameId: String?,
    ): List<PuzzleGameStatus> {
        // Returns without a remote call when no users are given.
        if (userIds.isEmpty()) return emptyList()

        val selectors =
            userIds.map {
                RemotePuzzleApi
                    .PuzzleGameStatusByUserIdSelector(
                        userId = it,
                        gameId = gameId,
                    )
            }
        return remotePuzzleDataSource.listPuzzleGameStatuses(selectors).map { it.asPuzzleGameStatus() }
    }

    /**
     * Suspends only until the first non-loading response for the key arrives. A cached request
     * with refresh set also asks the store to fetch from the network.
     */
    private suspend fun refresh(key: StoreKey) {
        store
            .stream(
                request = StoreReadRequest.cached(key = key, refresh = true),
            ).filterNot { it is StoreReadResponse.Loading }
            .first()
    }

    /**
     * Like refresh, but the request is fresh, so the store must fetch from the network for the
     * key.
     */
    internal suspend fun fresh(key: StoreKey) {
        store
            .stream(
                request = StoreReadRequest.fresh(key = key),
            ).filterNot { it is StoreReadResponse.Loading }
            .first()
    }

    /**
     * Reads past the memory cache with refresh off, so the store re-reads the local source without
     * a network call. The init listeners use this after writing locally.
     */
    internal suspend fun skipMemory(key: StoreKey) {
        store
            .stream(
                request = StoreReadRequest.skipMemory(key = key, refresh = false),
            ).filterNot { it is StoreReadResponse.Loading }
            .first()
    }

    /**
     * Settings are read from local storage only, with no store or remote involved.
     */
    override suspend fun getPuzzleSettings(puzzleId: String): PuzzleSettings? =
        localPuzzleDataSource.getPuzzleSettings(puzzleId)

    override suspend fun putPuzzleSettings(
        puzzleId: String,
        settings: PuzzleSettings,
    ) {
        // Written to local storage only. Nothing here sends settings to the remote source.
        localPuzzleDataSource.putPuzzleSettings(puzzleId, settings)
    }
}
