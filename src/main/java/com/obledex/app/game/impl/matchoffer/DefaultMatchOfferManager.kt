/*
 * Keeps an in-memory snapshot of match offers in step with the backend and hands out one live
 * context per offer. Session events and the results of a periodic refresh both pass through one
 * event channel into onEvent, which replaces the state snapshot and pushes each changed offer into
 * its cached DefaultMatchOfferContext. The command methods send a named Command through the
 * session manager and return the reply's offer without writing it into state themselves. Contexts
 * are cached by offer id in a map guarded by a mutex. Collecting the manager collects the state
 * flow, which stays Loading until the first full offer list arrives.
 */
package com.obledex.app.game.impl.matchoffer

import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.CreateMatchOfferRequest
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchOfferContext
import com.obledex.app.core.business.game.MatchOfferManager
import com.obledex.app.core.business.game.MatchOffersByGroupIdSelector
import com.obledex.app.core.business.game.MatchOffersByMatchOfferIdSelector
import com.obledex.app.core.business.game.MatchOffersSelector
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.UpdatableMatchOfferAttributes
import com.obledex.app.core.business.game.model.withContentLanguage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.coroutines.DisposableCoroutineScope
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.onEachLatest
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.invoke
import com.obledex.app.core.utils.toMap
import kotlin.coroutines.coroutineContext
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * applicationLifecycle is not stored as a property; it is only read by the refresh pipeline built
 * in init.
 */
internal class DefaultMatchOfferManager(
    private val actorManager: ActorManager,
    private val sessionManager: SessionManager,
    private val matchManager: MatchManager,
    private val gamePackageManager: GamePackageRepository,
    private val groupManager: GroupManager,
    applicationLifecycle: ApplicationLifecycle
) : MatchOfferManager {

    /**
     * Receives uncaught coroutine errors from the scope below and the failures of each refresh
     * attempt.
     */
    internal val logger: Logger = EloLogger()

    /**
     * Only a MatchOffersData event moves this from Loading to Loaded, so created, updated and
     * deleted events that arrive before the first full list are dropped.
     */
    private val state = MutableStateFlow<MatchOfferManager.State>(MatchOfferManager.State.Loading)

    /**
     * The SupervisorJob keeps one failed child from cancelling the other collectors launched in
     * init, and the handler logs whatever a child throws without catching it.
     */
    private val coroutineScope = DisposableCoroutineScope(
        SupervisorJob() + CoroutineName("match_offer_manager") + CoroutineExceptionHandler { _, throwable ->
            logger.error(throwable, callback = CoroutineExceptionFormatter)
        }
    )

    /**
     * Keyed by matchOfferId; every read and write of this map happens inside mutex.withLock, apart
     * from the removal that is launched asynchronously and also takes the lock.
     */
    private val matchContextMap = HashMap<String, DefaultMatchOfferContext>()
    private val mutex = Mutex()

    /**
     * Both sources of offer data emit here, so one collector handles every event in turn and
     * updates to state never interleave.
     */
    private val eventChannel = EventChannel<MatchOfferBackendApi.MatchOfferEventData>()

    init {

        eventChannel
            .onEach(::onEvent)
            .launchIn(coroutineScope)

        // Forwards only the session events whose payload is match offer data; the other session
        // traffic is ignored.
        sessionManager.events
            .filter { event -> event.data is MatchOfferBackendApi.MatchOfferEventData }
            .mapNotNull { event -> event.data as? MatchOfferBackendApi.MatchOfferEventData }
            .onEach(eventChannel::emit)
            .launchIn(coroutineScope)

        // Turns each group key into a selector by group id and pairs the list with the current
        // lifecycle, so the block reruns whenever the set of groups or the lifecycle changes.
        groupManager.groups
            .map { groups -> groups.keys.map { key -> MatchOffersByGroupIdSelector(groupId = key.id) } }
            .combine(applicationLifecycle) { selectors, lifecycle -> Pair(selectors, lifecycle) }
            .onEachLatest { (selectors, lifecycle) ->

                if (lifecycle != EloLifecycle.State.Resumed) {
                    // When the app is not resumed nothing is fetched, and state keeps whatever it
                    // last held.
                    return@onEachLatest
                }

                // Refresh the offers of the current groups every minute while the app is resumed
                while (coroutineContext.isActive) {
                    try {
                    // Selectors go out in batches of 50: 120 groups give requests of 50, 50 and
                    // 20, whose offers are flattened into one list; with no groups no request is
                    // sent and an empty list is emitted, which makes state Loaded with an empty
                    // map.
                    val matchOffers = selectors.chunked(50)
                        .map { chunk ->
                            sessionManager<MatchOfferBackendApi.Events.MatchOffersData>(
                                command = MatchOfferBackendApi.Commands.GetMatchOffersData(selectors = chunk)
                                    .let { data -> Command("GetMatchOffers", data = data) }
                            ).data.matchOffers
                        }.flatten()

                    // Goes through the channel rather than setting state directly, so onEvent
                    // stays the only writer, and the full list replaces the snapshot wholesale.
                    eventChannel.emit(MatchOfferBackendApi.Events.MatchOffersData(matchOffers = matchOffers))
                    } catch (e: CancellationException) {
                        // Rethrown so that cancelling this loop, when a newer groups or lifecycle
                        // value arrives or the scope ends, stops it instead of being logged and
                        // retried.
                        throw e
                    } catch (e: Exception) {
                        logger.error(e, callback = CoroutineExceptionFormatter)
                    }

                    // Reached after a failure too, so a failing request is retried every 60
                    // seconds rather than in a tight loop.
                    delay(60.seconds)
                }

            }.launchIn(coroutineScope)

    }

    private suspend fun onEvent(data: MatchOfferBackendApi.MatchOfferEventData) {
        when (data) {
            is MatchOfferBackendApi.Events.MatchOfferCreatedData -> {
                val currentState = state.value
                if (currentState is MatchOfferManager.State.Loaded) {
                    // With a Loaded state whose offers are null, the event is dropped without
                    // touching any context.
                    val offers = currentState.offers ?: return
                    val matchOffer = data.matchOffer
                    state.value = MatchOfferManager.State.Loaded(
                        offers + (matchOffer.matchOfferId to matchOffer)
                    )
                    updateMatchContext(matchOffer)
                }
            }

            is MatchOfferBackendApi.Events.MatchOfferDeletedData -> {
                val currentState = state.value
                if (currentState is MatchOfferManager.State.Loaded) {
                    val offers = currentState.offers ?: return
                    // A deleted offer stays in the map with started set to true instead of being
                    // removed, so loadMatch and createMatchContext refuse it like any started
                    // offer.
                    val matchOffer = data.matchOffer.copy(
                        started = true
                    )
                    state.value = MatchOfferManager.State.Loaded(
                        offers + (matchOffer.matchOfferId to matchOffer)
                    )
                    updateMatchContext(matchOffer)
                }
            }

            is MatchOfferBackendApi.Events.MatchOfferUpdatedData -> {
                val currentState = state.value
                if (currentState is MatchOfferManager.State.Loaded) {
                    val offers = currentState.offers ?: return
                    val matchOffer = data.matchOffer
                    state.value = MatchOfferManager.State.Loaded(
                        offers + (matchOffer.matchOfferId to matchOffer)
                    )
                    updateMatchContext(matchOffer)
                }
            }

            is MatchOfferBackendApi.Events.MatchOffersData -> {
                // Offers missing from the new list disappear from state, but their cached contexts
                // are left in the map and receive no further update.
                state.value = MatchOfferManager.State.Loaded(
                    offers = data.matchOffers.toMap { it.matchOfferId }
                )
                for (matchOffer in data.matchOffers) {
                    updateMatchContext(matchOffer)
                }
            }
        }
    }

    /**
     * These three members delegate to the backing state flow, so the manager itself can be read
     * and collected as that flow.
     */
    override val replayCache
        get() = state.replayCache

    override val value
        get() = state.value

    override suspend fun collect(collector: FlowCollector<MatchOfferManager.State>): Nothing {
        state.collect(collector)
    }

    /**
     * Throws IllegalArgumentException before any request when the game package is missing;
     * languages and region fall back to the acting user's, and an empty language list sends a null
     * language.
     */
    override suspend fun create(request: CreateMatchOfferRequest): MatchOffer {
        val gamePackage = gamePackageManager.gamePackage(request.gameId)
        requireNotNull(gamePackage) { "missing game.json" }

        val user = actorManager.actorUser()
        val languages = request.languages ?: user.languages
        val region = request.region ?: user.region

        val command = MatchOfferBackendApi.Commands.CreateMatchOfferData(
            matchOfferId = request.matchOfferId,
            gameId = request.gameId,
            groupId = request.groupKey?.id,
            groupType = request.groupKey?.type,
            maxRounds = request.maxRounds,
            minPlayerCount = request.minPlayerCount,
            maxPlayerCount = request.maxPlayerCount,
            settings = request.settings.withContentLanguage(gamePackage = gamePackage, actorLanguages = languages) as Map<String, Any>,
            language = languages.firstOrNull(),
            region = region,
            jewelPrice = request.jewelPrice
        ).let { data -> Command("CreateMatchOffer", data = data) }

        // The created offer is taken from the reply; state only changes if a matching event later
        // arrives through the session.
        return sessionManager<MatchOfferBackendApi.Events.MatchOfferCreatedData>(
            command = command
        ).data.matchOffer
    }

    override suspend fun update(
        matchOfferId: String,
        attributes: UpdatableMatchOfferAttributes
    ): MatchOffer {
        return MatchOfferBackendApi.Commands.UpdateMatchOfferData(
            matchOfferId = matchOfferId,
            update = attributes
        ).let { data -> Command("UpdateMatchOffer", data = data) }.let { command ->
            sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                command = command
            ).data.matchOffer
        }
    }

    /**
     * The optional jewelPrice is passed through unchanged, and the reply's updated offer is
     * returned.
     */
    override suspend fun accept(
        matchOfferId: String,
        jewelPrice: Int?
    ): MatchOffer {
        return MatchOfferBackendApi.Commands.AcceptMatchOfferData(
            matchOfferId = matchOfferId,
            jewelPrice = jewelPrice
        ).let { data -> Command("AcceptMatchOffer", data = data) }.let { command ->
            sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                command = command
            ).data.matchOffer
        }
    }

    override suspend fun start(matchOfferId: String): MatchOffer {
        return MatchOfferBackendApi.Commands.StartMatchOfferData(
            matchOfferId = matchOfferId
        ).let { data -> Command("StartMatchOffer", data = data) }.let { command ->
            sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                command = command
            ).data.matchOffer
        }
    }

    /**
     * Suspends until state is Loaded; an id not present in the snapshot returns silently without
     * sending anything.
     */
    override suspend fun delete(matchOfferId: String) {

        val loadedState = state.filterIsInstance<MatchOfferManager.State.Loaded>()
            .first()

        val matchOffer = loadedState.offers[matchOfferId]
            ?: return

        val currentUser = actorManager.actorUser()

        // Only the creator deletes the offer; anyone else just leaves it
        if (matchOffer.creatorId != currentUser.userId) {

            // The reply is not read; state changes only through the events that follow.
            MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData(
                matchOfferId = matchOfferId,
                userId = currentUser.userId
            ).let { data -> Command("RemoveMatchOfferPlayer", data = data) }.let { command ->
                sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                    command = command
                )
            }
        } else {
            MatchOfferBackendApi.Commands.DeleteMatchOfferData(
                matchOfferId = matchOfferId
            ).let { data -> Command("DeleteMatchOffer", data = data) }.let { command ->
                sessionManager<MatchOfferBackendApi.Events.MatchOfferDeletedData>(
                    command = command
                )
            }
        }
    }

    override suspend fun addPlayer(
        matchOfferId: String,
        userId: String
    ) {
        MatchOfferBackendApi.Commands.AddMatchOfferPlayerData(
            matchOfferId = matchOfferId,
            userIds = listOf(userId)
        ).let { data -> Command("AddPlayerToMatchOffer", data = data) }.let { command ->
            sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                command = command
            )
        }
    }

    override suspend fun removePlayer(
        matchOfferId: String,
        userId: String
    ) {
        MatchOfferBackendApi.Commands.RemoveMatchOfferPlayerData(
            matchOfferId = matchOfferId,
            userId = userId
        ).let { data -> Command("RemoveMatchOfferPlayer", data = data) }.let { command ->
            sessionManager<MatchOfferBackendApi.Events.MatchOfferUpdatedData>(
                command = command
            )
        }
    }

    /**
     * An empty selector collection returns at once; otherwise the same batching by 50 as the
     * refresh applies, and the results are returned without being merged into state.
     */
    override suspend fun list(selectors: Collection<MatchOffersSelector>): List<MatchOffer> {
        if (selectors.isEmpty()) {
            return emptyList()
        }

        return selectors.chunked(50)
            .map { chunk ->
                sessionManager<MatchOfferBackendApi.Events.MatchOffersData>(
                    command = MatchOfferBackendApi.Commands.GetMatchOffersData(
                        selectors = chunk
                    ).let { data -> Command("GetMatchOffers", data = data) }
                ).data.matchOffers
            }.flatten()
    }

    /**
     * A cached, live context is reused without any backend call; otherwise the offer is created on
     * the backend first. The lock is released before create runs, which is why the private
     * overload checks the map again.
     */
    override suspend fun createMatchContext(request: CreateMatchOfferRequest): MatchOfferContext {
        return mutex.withLock {
            matchContextMap[request.matchOfferId]?.takeUnless { it.isDisposed }
        } ?: create(request).let { matchOffer -> createMatchContext(matchOffer) }
    }

    /**
     * Throws IllegalArgumentException for a started offer or a missing game package, before the
     * lock is taken.
     */
    private suspend fun createMatchContext(matchOffer: MatchOffer): DefaultMatchOfferContext {
        require(!matchOffer.started) {
            "match offer has already been started"
        }

        val gamePackage = requireNotNull(gamePackageManager.gamePackage(matchOffer.gameId))

        return mutex.withLock {
            // A disposed entry is replaced by a new context seeded with this offer, and the new
            // one is stored under the offer id.
            matchContextMap[matchOffer.matchOfferId]
                ?.takeUnless { it.isDisposed }
                ?: DefaultMatchOfferContext(
                    matchOfferManager = this@DefaultMatchOfferManager,
                    matchManager = matchManager,
                    initialValue = matchOffer,
                    gamePackage = gamePackage
                ).also { context ->
                    matchContextMap[matchOffer.matchOfferId] = context
                }
        }
    }

    /**
     * Waits for Loaded, then uses the cached offer unless forceReload is set, in which case it
     * fetches this single id from the backend; it returns null when the backend has no such offer
     * or the offer has started.
     */
    override suspend fun loadMatch(matchOfferId: String, forceReload: Boolean): MatchContext? {

        val matchOffer = state.filterIsInstance<MatchOfferManager.State.Loaded>()
            .first()
            .offers[matchOfferId]
            ?.takeUnless { forceReload }
            ?: sessionManager<MatchOfferBackendApi.Events.MatchOffersData>(
                command = MatchOfferBackendApi.Commands.GetMatchOffersData(
                    selectors = listOf(
                        MatchOffersByMatchOfferIdSelector(matchOfferId = matchOfferId)
                    )
                ).let { data -> Command("GetMatchOffers", data = data) }
            ).data.matchOffers.firstOrNull()
            ?: return null

        if (matchOffer.started) {
            return null
        }

        return createMatchContext(matchOffer)
    }

    /**
     * The removal is launched on the scope so that this non-suspending method can take the mutex.
     * The identity check keeps a newer context cached under the same key from being removed when a
     * stale one is passed.
     */
    override fun removeMatchContext(matchContext: MatchContext) {
        coroutineScope.launch {
            mutex.withLock {
                if (matchContextMap[matchContext.matchId] === matchContext) {
                    matchContextMap.remove(matchContext.matchId)
                }
            }
        }
    }

    /**
     * While the state is Loading no snapshot passes the filter. A non-null initial map is emitted
     * first, and then each later Loaded snapshot is emitted after the filter has been applied to
     * its values.
     */
    override fun matchOffers(
        initial: Map<String, MatchOffer>?,
        filter: (MatchOffer) -> Boolean
    ): Flow<Map<String, MatchOffer>> {
        return filterIsInstance<MatchOfferManager.State.Loaded>()
            .map { loaded -> loaded.offers.filterValues(filter) }
            .onStart { initial?.let { emit(it) } }
    }

    /**
     * The mutex is held while the context's update runs, so a context cannot be swapped or removed
     * in the middle of an update.
     */
    private suspend fun updateMatchContext(matchOffer: MatchOffer) {
        mutex.withLock {
            invokeInMatchContext(
                matchOfferId = matchOffer.matchOfferId,
                block = { context -> context.update(matchOffer) }
            )
        }
    }

    /**
     * Callers must already hold mutex; a missing or disposed context makes this a no-op.
     */
    private suspend fun invokeInMatchContext(
        matchOfferId: String,
        block: suspend (DefaultMatchOfferContext) -> Unit
    ) {
        matchContextMap[matchOfferId]
            ?.takeUnless { it.isDisposed }
            ?.let { context -> block(context) }
    }
}
