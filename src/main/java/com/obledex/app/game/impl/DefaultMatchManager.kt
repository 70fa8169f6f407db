/*
 * Keeps a local cache of the current actor's matches in step with a remote session. Data comes in
 * two ways: a GetMatches poll that runs while the app is resumed, and session events, which are
 * routed to one handler per event type. Every handler changes matchMap, activeMatchMap and
 * matchContextMap while holding one mutex, and putMatch decides for each match whether it is
 * stored, killed, auto-acknowledged or made the active match of its series. Commands go out
 * through the session manager directly or through a per-match command queue. The manager records
 * the ids of its own commands so it can drop the events that echo them, and it creates, reuses and
 * notifies one DefaultMatchContext per match key.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.LruSet
import com.obledex.app.core.Settings
import com.obledex.app.core.android.lifecycle.ApplicationLifecycle
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.RemoteMatchApi.AcceptMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.ClientUpdatableMatchAttributes
import com.obledex.app.core.business.game.RemoteMatchApi.CommandName
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.game.RemoteMatchApi.MatchAcceptedData
import com.obledex.app.core.business.game.RemoteMatchApi.MatchCreatedData
import com.obledex.app.core.business.game.RemoteMatchApi.MatchUpdatedData
import com.obledex.app.core.business.game.RemoteMatchApi.UpdateMatchData
import com.obledex.app.core.business.game.domain.errors.DuplicateMoveException
import com.obledex.app.core.business.game.domain.errors.InvalidMoveException
import com.obledex.app.core.business.game.domain.errors.MoveTransactionCancelledException
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.model.hasUnseenMoves
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isNewerThan
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.merge
import com.obledex.app.core.business.game.model.playerByUserId
import com.obledex.app.core.business.game.model.withContentLanguage
import com.obledex.app.core.business.game.sdkbridge.SdkMessageLogHandler
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.MissingGamePackageException
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.isBlacklisted
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.coroutines.poll
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.AckData
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.Event
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import java.util.Date
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.reflect.KClass
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The settings and applicationLifecycle parameters are used only while the object is being built:
 * settings goes to the command queue, and the lifecycle drives the poll set up in init.
 */
class DefaultMatchManager(
    private val gamePackageManager: GamePackageRepository,
    private val sessionManager: SessionManager,
    private val applicationScope: ApplicationScope,
    private val actorManager: ActorManager,
    settings: Settings,
    private val buildFlavor: BuildFlavor,
    private val messageLogHandler: SdkMessageLogHandler,
    private val groupManager: GroupManager,
    applicationLifecycle: ApplicationLifecycle,
    private val navigator: EloNavigation,
) :
    MatchManager {

    // region Init
    private val logger = EloLogger()
    /**
     * Guards matchMap, activeMatchMap, matchContextMap and matches. putMatch, removeMatch and
     * invokeInMatchContext do not lock it themselves, so their callers must hold it. A kotlinx
     * Mutex is not reentrant, so nothing reached from inside a withLock block may lock it again.
     */
    private val mutex = Mutex()
    private val matchBehavior = MatchBehavior()
    /**
     * Holds at most one context per match key. A disposed context can stay here until the next
     * createMatchContext call replaces it, and every lookup filters out disposed entries.
     */
    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
    private val _events = EventChannel<MatchEvent>()
    /**
     * Emits each match that becomes the active one of its series, either in putMatch or when
     * removeMatch promotes a successor.
     */
    private val activeMatchSubject = EventChannel<Match>()
    /**
     * Keyed by matchId rather than MatchKey, so each series has at most one active round. Storing
     * a later round replaces the earlier one.
     */
    private val activeMatchMap = HashMap<String, Match>()
    /**
     * Maps a command id to its expected payload class, and the value is only ever used as a
     * marker. observeEvents removes the entry when an event with that commandReference arrives and
     * drops that event. A command that gets no such event leaves its entry here.
     */
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    private
    /**
     * Holds every stored match by key. Entries are added through putMatch and taken out by
     * removeMatch.
     */
    val matchMap = MatchMap(logger = logger)
    /**
     * Serialises commands per match key. It is internal so that other classes in this package can
     * reach the same queue.
     */
    internal val commandQueue =
        MatchCommandQueue(
            sessionManager = sessionManager,
            settings = settings,
            applicationScope = applicationScope,
            buildFlavor = buildFlavor
        )

    private
    /**
     * Holds the keys whose result has been acknowledged. putMatch ignores these keys, so a late
     * poll or event cannot bring an acknowledged match back.
     */
    val acknowledged = LruSet<MatchKey>(50)

    override val events: Flow<MatchEvent> = _events.asSharedFlow()
    /**
     * Reassigned with a fresh copy of activeMatchMap's values after each change, so collectors see
     * a new list every time.
     */
    override val activeMatches = MutableStateFlow<List<Match>>(emptyList())
    override val activeMatch: Flow<Match> = activeMatchSubject.asSharedFlow()
    /**
     * Stays null until a handler first assigns it. Init waits on that first non-null value before
     * it starts observing session events.
     */
    override val matches = MutableStateFlow<Set<MatchKey>?>(null)

    init {
        logger.info { "init" }
        // start observing events once the first set of matches is known
        applicationScope.launch {
            // Suspends until the first non-null set arrives, normally from onMatchesUpdated after
            // the first poll. Session events sent before then are not seen by observeEvents.
            matches.filter { it != null }.first()
            observeEvents()
        }

        // A counter shared with the poll operator for the whole lifetime of this manager.
        val count = AtomicLong()

        // Polls every minute while the app is resumed; the navigator's state is discarded, and
        // leaving Resumed gives a zero interval, which stops polling.
        applicationLifecycle
            .map { state -> state == EloLifecycle.State.Resumed }
            .combine(navigator.navigatorController.state.map { navigatorState -> navigatorState }) { resumed, _ ->
                if (resumed) 60.seconds else Duration.ZERO
            }
            .poll(
                count,
                logger
            ) {
                // fetch the current matches and hand them to onMatchesUpdated
                runCatching {
                    // MatchesForActorSelector(false) asks for the actor's matches. This is the
                    // same request that updateMatches sends.
                    val command = Command(
                        name = "GetMatches",
                        data = RemoteMatchApi.GetMatchesData(
                            listOf(
                                RemoteMatchApi.MatchesForActorSelector(false)
                            )
                        )
                    )
                    val event = sessionManager.invoke(
                        command,
                        false,
                        RemoteMatchApi.MatchesData::class
                    )
                    // If the event payload is not MatchesData, this cast throws, and the getOrElse
                    // below logs the failure.
                    val data = TypedEvent(event, event.data as RemoteMatchApi.MatchesData)
                        .data

                    onMatchesUpdated(data)
                }.getOrElse { ex ->
                    if (ex !is CancellationException) {
                        // A cancellation is caught here as well but is not logged.
                        logger.error(ex) { "unable to update matches" }
                    }
                }
            }
            .launchIn(applicationScope)
    }
    // endregion

    //-----------------------------------------------------------------------
    // Event handlers
    //-----------------------------------------------------------------------

    /**
     * Collects session events, skips those caused by own pending commands
     * and routes the rest to the matching handler.
     */
    private suspend fun observeEvents() {
        logger.info { "observeEvents" }

        sessionManager.events
            .filter { event ->
                event.data is RemoteMatchApi.MatchCreatedData ||
                    event.data is RemoteMatchApi.MatchUpdatedData ||
                    event.data is RemoteMatchApi.MoveProcessedData ||
                    event.data is RemoteMatchApi.MatchDeletedData ||
                    event.data is RemoteMatchApi.MatchAcceptedData
            }
            .onEach { event ->
                if (pendingCommands.remove(event.commandReference ?: "") != null) {
                    logger.debug {
                        "onEvent: skipping ${event.javaClass.simpleName}[${event.commandReference}]"
                    }
                    return@onEach
                }

                // The filter above lets only five payload types through, so the when below covers
                // every event that reaches it.
                when (val eventData = event.data) {
                    is RemoteMatchApi.MatchCreatedData -> onMatchCreated(eventData.match)
                    is RemoteMatchApi.MatchUpdatedData -> onMatchUpdated(eventData.match)
                    is RemoteMatchApi.MoveProcessedData -> onMoveProcessed(eventData)
                    is RemoteMatchApi.MatchDeletedData -> onMatchDeleted(eventData)
                    is RemoteMatchApi.MatchAcceptedData -> mutex.withLock {
                        // An acceptance leaves the stored match unchanged. Only the live context
                        // for that round, if there is one, is told about it.
                        MatchKey(eventData.matchId, eventData.round)
                            .also { key ->
                                invokeInMatchContext(key) { context ->
                                    context.onMatchAccepted()
                                }
                            }
                    }
                }
            }
            .collect()

        // This line runs only if the session event flow completes.
        logger.debug { "observeEvents -> finished" }
    }


    /**
     * Stores [match] under [key] and updates the active match state. Matches challenged by a
     * blacklisted creator, superseded by a newer round or abandoned before anyone committed
     * are killed instead.
     */
    private suspend fun putMatch(key: MatchKey, match: Match, actorUserId: String) {
        // Outside Live builds, a key that disagrees with the match's own id or round throws an
        // exception. In Live builds the mismatch is not checked.
        if (buildFlavor != BuildFlavor.Live) {
            if (key.matchId != match.matchId || key.round != match.round) {
                logger.error("putMatch: match.key != key")
                throw IllegalArgumentException("putMatch: match.key != key: $key ${match.key}")
            }
        }
        // Keys that are already acknowledged are never stored again.
        if (acknowledged.contains(key)) {
            logger.warn("putMatch: putting an acknowledged match: $key")
            return
        }

        // If the actor is not among the players, myPlayer is null and is counted as not committed.
        val myPlayer = match.playerByUserId(actorUserId)
        val creatorId = match.creatorId
        // The blacklist check applies only to a match created by someone else in which the actor
        // has not committed yet. A match the actor created, or one they already committed to, is
        // never killed here.
        if (creatorId != null && creatorId != actorUserId && !(myPlayer?.committed
                ?: false)
        ) {
            if (groupManager.isBlacklisted(actorUserId, creatorId)) {
                logger.warn { "putMatch: ${match.key} challenged by blacklisted creator $creatorId" }
                // killMatch can reach quitMatch, which locks the mutex that the caller of putMatch
                // already holds. Running it in a separate coroutine keeps it from deadlocking on
                // that mutex.
                applicationScope.launch {
                    killMatch(match, description = "challenged by blacklisted creator")
                }
                return
            }
        }

        // The active match of the same series, if any. It is read before this match is stored.
        val prevMatch = activeMatchMap[key.matchId]
        // This only applies to a key that is not stored yet. Example: round 3 of series "m" is
        // active and round 2 arrives. Round 2 is killed with round 3 named as its next match and
        // is never stored.
        if (!matchMap.containsKey(key) && prevMatch != null && prevMatch.round > key.round) {
            logger.error { "putMatch: newer match exists ${prevMatch.key} > $key" }
            applicationScope.launch {
                killMatch(match, prevMatch)
            }
            return
        }
        // A new key whose creator quit before any other player committed is killed without being
        // stored.
        if (!matchMap.containsKey(key)) {
            if (matchBehavior.creatorQuitBeforeAnyOtherCommitted(match, actorUserId)) {
                logger.info { "putMatch: creatorQuitBeforeAnyOtherCommitted $key" }
                applicationScope.launch {
                    killMatch(match)
                }
                return
            }
        }

        // The stored value is replaced even when it is equal. When it is equal, no event is
        // emitted and the active state is left untouched.
        val prev = matchMap.put(key, match)
        if (prev == match) {
            return
        }
        _events.emit(MatchEvent.MatchUpdated(match, oldMatch = prev))

        val prevGameActive = prevMatch
        // A stored match under the referenced key counts as the previous game. If there is none,
        // every stored match whose matchId equals previousMatchId counts instead. prevGames is
        // null when neither is present.
        val referencedKey = key.getReferencedKey()
        val prevGames =
            (if (referencedKey != null) matchMap[referencedKey]
                ?.let { listOf(it) } else null)
                ?: match.previousMatchId?.let { previousMatchId ->
                    matchMap.matches.filter { it.matchId == previousMatchId }
                }
        // The previous game's live context is handed this match as its next match. It is looked up
        // by previousMatchId first and by the referenced key second.
        if (match.previousMatchId != null) {
            matchContextMap.values.firstOrNull { it.matchId == match.previousMatchId }
        } else if (referencedKey != null) {
            matchContextMap[referencedKey]
        } else {
            null
        }?.takeIf { !it.isDisposed }?.apply {
            nextMatch.value = match
        }
        // Earlier games are cleaned up only once the actor has committed to, or moved in, this
        // match. Finished ones are acknowledged and unfinished ones are force-quit.
        if (prevGames?.isNotEmpty() == true) {
            if (match.isCommitted(actorUserId) || match.countMoves(actorUserId) > 0) {
                applicationScope.launch {
                    logger.info { "putMatch: auto ack of ${prevGames.size} prev matches due to $match" }
                    prevGames.forEach {
                        killMatch(it, match)
                    }
                }
            }
        }

        // gameIsActive means this exact round is the active one. seriesIsActive is true whenever
        // any round of this matchId is active.
        val gameIsActive = key == prevGameActive?.key
        val seriesIsActive = gameIsActive || prevGameActive != null
        val surrenderedChallengeBeforeAnyCommitted1 = matchBehavior
            .isSurrenderedChallengeBeforeAnyCommitted(match, actorUserId)
        val visibleForPlayer = matchBehavior.isVisibleForPlayer(match, actorUserId)
        logger.info {
            val sb = StringBuilder()
            sb.append("putMatch: ")
            sb.append(match)
            if (visibleForPlayer) {
                sb.append(" visibleForPlayer")
            }
            if (prevGames?.isNotEmpty() == true) {
                sb.append(" hasPrevGame")
            }
            if (gameIsActive) {
                sb.append(" gameIsActive")
            }
            if (seriesIsActive) {
                sb.append(" seriesIsActive")
            }
            sb.toString()
        }

        // The condition reads as (the actor quit and there are more than two players) or (a
        // challenge was surrendered before anyone committed), and in both cases no round of the
        // series may be active. Such a match is fetched fresh and acknowledged instead of being
        // made active.
        if ((match.isQuit(actorUserId) && match.players.size > 2 ||
                    surrenderedChallengeBeforeAnyCommitted1) && !seriesIsActive
        ) {
            logger.info { "putMatch(${match.gameId}[$key]): surrendered challenge before any committed" }
            applicationScope.launch { surrenderedChallengeBeforeAnyCommitted(match.key) }
            return
        }

        // An update to the active round refreshes it. A new visible match becomes active only if
        // its series has no active round and it has no previous games. Every other match stays
        // stored but does not become active; for example, round 2 of a series whose round 1 is
        // active returns here.
        if (gameIsActive) {
            // the active game itself was updated
        } else if (visibleForPlayer && !seriesIsActive && prevGames.isNullOrEmpty()) {
            logger.debug { "putMatch(${match.gameId}[$key]): emitting active game" }
        } else {
            return
        }

        activeMatchMap[match.matchId] = match
        activeMatchSubject.emit(match)

        activeMatches.value = activeMatchMap.values.toList()
    }


    /**
     * Finished matches only get their result acknowledged. Unfinished ones are force-quit as
     * broken. When no description is given, the revenge-match text is used, and that also applies
     * to the creator-quit case in putMatch.
     */
    private suspend fun killMatch(
        match: Match,
        nextMatch: Match? = null,
        description: String? = null
    ) {
        if (match.finished) {
            invokeAcknowledgeResult(match.key)
        } else {
            // force = true makes quitMatch send the command even if the key has already left both
            // maps.
            quitMatch(
                match = match.key,
                reason = RemoteMatchApi.QuitReason.BrokenMatch,
                nextMatchId = nextMatch?.matchId,
                description ?: "killing match due to revenge match already exists",
                force = true
            )
        }
    }

    /**
     * The caller must hold the mutex. If the removed key was the active round, its successor from
     * nextMatch takes its place and is emitted. The successor is stored under its own matchId,
     * which can belong to a different series.
     */
    private suspend fun removeMatch(key: MatchKey): Match? {
        val match = matchMap.remove(key)
        logger.info { "removeMatch: $key" }
        activeMatchMap[key.matchId]?.also { active ->
            if (active.key == key) {
                val nextMatch = nextMatch(active)
                if (nextMatch == null) {
                    logger.debug { "removeMatch: $key: removing active match" }
                    activeMatchMap.remove(key.matchId)
                } else {
                    logger.debug { "removeMatch: $key: emitting active match ${nextMatch.key}" }
                    activeMatchMap.remove(key.matchId)
                    activeMatchMap[nextMatch.key.matchId] = nextMatch
                    activeMatchSubject.emit(nextMatch)
                }
                activeMatches.value = activeMatchMap.values.toList()
            }
        }
        if (match != null) {
            _events.emit(MatchEvent.MatchRemoved(match))
        }
        // A null matches set stays null, and otherwise the key is dropped from it.
        matches.value = matches.value?.toMutableSet()?.also { it -= key }
        return match
    }

    /**
     * Candidates are tried in this order: the stored match under getNextKey, then round 1 of
     * nextMatchId, then the first stored match whose previousMatchId is this matchId.
     */
    private fun nextMatch(match: Match): Match? =
        matchMap[match.key.getNextKey()] ?: match.nextMatchId?.let {
            matchMap.get(MatchKey(it, 1))
        } ?: matchMap.firstMatchByPreviousMatchId(match.key.matchId)

    // Fetches the current actor's matches; failures other than cancellation are only logged.
    private suspend fun updateMatches() {
        val typedEvent = try {
            val event: Event = sessionManager.invoke(
                Command(
                    "GetMatches",
                    data = RemoteMatchApi.GetMatchesData(
                        listOf(RemoteMatchApi.MatchesForActorSelector(false))
                    )
                ),
                false,
                *arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class)
            )
            TypedEvent(event, event.data as RemoteMatchApi.MatchesData)
        } catch (e: Throwable) {
            if (e is CancellationException) {
                return
            }
            logger.error(e) { "unable to update matches" }
            return
        }
        onMatchesUpdated(typedEvent.data)
    }

    /**
     * Sorting by matchId and then round makes lower rounds of a series reach putMatch before
     * higher ones. For example, rounds [2, 1] of "m" are processed as 1 and then 2, because
     * putMatch's treatment of a new round depends on which round is already active.
     */
    private suspend fun onMatchesUpdated(data: RemoteMatchApi.MatchesData) {
        val sortedMatches = data.matches.sortedWith(compareBy({ it.matchId }, { it.round }))
        logger.info {
            "onMatchesUpdated(size=${sortedMatches.size}): ${
                sortedMatches.joinToString { """${it.gameId}[${it.key}]""" }
            }"
        }

        val actorUserId = actorManager.actorUser().userId

        // The snapshot of all matches is taken while still holding the lock.
        val theMatches = mutex.withLock {
            // update returns null when the candidate is not newer than the stored copy. Such
            // candidates are skipped, and their context is not notified.
            sortedMatches.forEach { candidate ->
                val matchKey = candidate.key
                val currentMatch = matchMap[matchKey]
                val nextMatch = currentMatch.update(candidate)
                if (nextMatch != null) {
                    putMatch(matchKey, nextMatch, actorUserId)
                    invokeInMatchContext(matchKey) { ctx ->
                        OnMatchUpdatedAction(nextMatch)(ctx)
                    }
                } else {
                    logger.debug { "onMatchesUpdated: skipping $matchKey" }
                }
            }

            // The published set holds every stored key, including those that were not in this
            // response. Matches that are absent from the poll are not removed here.
            matches.value = matchMap.keys.toSet()
            matchMap.matches
        }

        // Emitted after the lock is released, and it carries the snapshot taken while the lock was
        // held.
        _events.emit(MatchEvent.MatchesUpdated(theMatches))
    }

    private suspend fun onMatchCreated(match: Match) {
        val matchKey = match.key
        val actorUserId = actorManager.actorUser().userId
        logger.info { "onMatchCreated: ${match.gameId}[$matchKey], previousMatchId=${match.previousMatchId}, nextMatchId=${match.nextMatchId}" }

        mutex.withLock {
            val currentMatch = matchMap[matchKey]
            val nextMatch = currentMatch.update(match)
            if (nextMatch != null) {
                putMatch(matchKey, nextMatch, actorUserId)
            }

            // The key is added even when putMatch declined or killed the match. orEmpty turns a
            // null set into a one-key set.
            matches.value = matches.value.orEmpty() + matchKey
        }

        _events.emit(MatchEvent.MatchCreated(match))
    }


    /**
     * Only a match that is already stored is merged and re-put; an unknown key is not stored by
     * this handler. The live context is notified in both cases and receives the raw incoming
     * match.
     */
    private suspend fun onMatchUpdated(match: Match) {
        val loggedInUserId = actorManager.actorUser().userId
        val matchKey = match.key

        logger.info {
            "onMatchUpdated: ${match.gameId}[$matchKey], previousMatchId=${match.previousMatchId}, nextMatchId=${match.nextMatchId}"
        }

        mutex.withLock {
            if (matchKey in matchMap) {
                var updatedMatch = matchMap[matchKey].update(match)
                if (updatedMatch != null) {
                    putMatch(match.key, updatedMatch, loggedInUserId)
                }

                // if the match isn't in our list of matches yet then ensure it's there
                if (matchKey in matchMap) {
                    // The key is added to matches only if it is missing, so an unchanged set is
                    // not reassigned.
                    if (matches.value?.contains(matchKey) != true) {
                        matches.value = (matches.value ?: emptySet()) + matchKey
                    }
                }
            }
            invokeInMatchContext(matchKey) { context -> context.onMatchUpdated(match) }
        }
    }

    /**
     * The context is notified even when the event is not newer. In that case it receives the raw
     * incoming match.
     */
    private suspend fun onMoveProcessed(data: RemoteMatchApi.MoveProcessedData) {
        val matchKey = data.match.key
        val loggedInUserId = actorManager.actorUser().userId

        mutex.withLock {
            // An untracked match has no stored state, so the incoming match is taken as the
            // update.
            val oldMatch = matchMap[matchKey]
            val updatedMatch = oldMatch.update(data.match)

            // let the context of this match, if any, handle the processed move
            invokeInMatchContext(matchKey) { context -> context.onMoveProcessed(updatedMatch ?: data.match, data.moves) }

            // if we got notified that the next match has already started
            if (data.match.finished && data.match.nextMatchId != null) {
                logger.info { "onMoveProcessed: ${data.match} ack'ing result due to next match" }
                val removedMatch = removeMatch(matchKey)
                if (removedMatch != null) {
                    invokeAcknowledgeResult(data.match.key)
                }
                return
            }

            // A stored key is always re-put. An unknown key is stored only while it is unfinished
            // or has unseen moves. Example: a finished, unknown match with no unseen moves is
            // skipped, and so is any event that is not newer than the stored copy.
            val unseen = updatedMatch != null && (matchKey in matchMap || (!updatedMatch.finished || updatedMatch.hasUnseenMoves))
            if (unseen) {
                logger.info { "onMoveProcessed: ${data.match}, moves=${data.moves?.joinToString(",\n")} -> $updatedMatch" }
                putMatch(matchKey, updatedMatch!!, loggedInUserId)
            } else {
                logger.warn { "onMoveProcessed(skipped): ${data.match}, moves=${data.moves?.joinToString(",\n")} -> $oldMatch" }
            }
        }
    }

    /**
     * The context is told about the deletion after the match is removed, while the lock is still
     * held.
     */
    private suspend fun onMatchDeleted(data: RemoteMatchApi.MatchDeletedData) = mutex.withLock {
        // A deleted match without a round number refers to the first round
        val key = MatchKey(data.matchId, data.round ?: 1)
        removeMatch(key)
        invokeInMatchContext(key) { context -> context.onMatchDeleted() }
    }

    override suspend fun refresh() {
        updateMatches()
    }

    /**
     * The move is sent through the command queue and no pendingCommands entry is made. The
     * resulting MoveProcessed broadcast therefore still reaches onMoveProcessed, and the callback
     * below only handles failures.
     */
    override fun processMove(match: Match, move: Move, acknowledgement: Acknowledgement) {
        logger.info { "processMove: match=${match.shortName}, move=$move" }
        val key = match.key
        val command = Command("ProcessMove", data = RemoteMatchApi.ProcessMoveData(key.matchId, key.round, move, acknowledgement))
        commandQueue.execute(key, command, RemoteMatchApi.MoveProcessedData::class) { result ->
            val typedResult = result.getOrNull()?.let { event ->
                Result.success(TypedEvent(event, event.data as RemoteMatchApi.MoveProcessedData))
            } ?: Result.failure(result.exceptionOrNull() ?: IllegalStateException())
            typedResult.onFailure { cause ->
                logger.warn(cause) { "processMove failed" }
                // Server error codes are mapped to domain exceptions, and both spellings of the
                // transaction-cancelled code are accepted. Any other error whose message contains
                // "Move at index" or "already exists" becomes a DuplicateMoveException; everything
                // else keeps the original cause.
                val exception: Throwable = when (cause) {
                    is ErrorEventException -> when (cause.data.code) {
                        "InvalidMove" -> InvalidMoveException(cause.data.message ?: "InvalidMove")
                        "TransactionCanceledException", "TransactionCancelledException" ->
                            MoveTransactionCancelledException(cause.data.message ?: "TransactionCanceledException", match, move, acknowledgement)
                        else -> {
                            cause.data.message?.let { message ->
                                if (message.contains("Move at index", ignoreCase = true)) {
                                    DuplicateMoveException(message)
                                } else if (message.contains("already exists", ignoreCase = true)) {
                                    DuplicateMoveException(message)
                                } else null
                            } ?: cause
                        }
                    }
                    else -> cause
                }
                // A cancelled command is left alone. Every other failure is handed to
                // ProcessMoveFailureAction in a new application-scope coroutine.
                if (exception !is CommandCancelledException) {
                    applicationScope.launch { ProcessMoveFailureAction(this@DefaultMatchManager, match, exception)(this) }
                }
            }
        }
    }

    override suspend fun acknowledgeMove(match: MatchKey, acknowledgement: Acknowledgement, waitForEvent: Boolean) {
        acknowledgeMove(match = match, acknowledgement = acknowledgement, updateMatchMap = true, waitForEvent = waitForEvent)
    }

    // Sends a move acknowledgement for a known match, optionally merging it into the stored match first.
    private suspend fun acknowledgeMove(
        match: MatchKey,
        acknowledgement: Acknowledgement,
        updateMatchMap: Boolean,
        waitForEvent: Boolean = false,
    ) {
        val actor = actorManager.actorUser()
        if (updateMatchMap) {
            // The acknowledgement is merged into the stored one. The match is re-put only when
            // merge returns a different object, which is checked by reference. An unknown key
            // returns from the whole method and nothing is sent; leaving withLock this way still
            // releases the lock.
            mutex.withLock {
                val currentMatch = matchMap[match] ?: return
                val updatedAck = acknowledgement.merge(currentMatch.acknowledgement)
                if (updatedAck !== currentMatch.acknowledgement) {
                    putMatch(match, currentMatch.copy(acknowledgement = updatedAck), actor.userId)
                }
            }
        } else {
            // Even without merging, an acknowledgement is sent only for a match that is stored.
            mutex.withLock {
                matchMap[match] ?: return
            }
        }
        logger.info { "acknowledgeMove: $match, $acknowledgement, updateMatchMap=$updateMatchMap" }
        val command = Command(
            name = "AcknowledgeMove", data = RemoteMatchApi.AcknowledgeMoveData(
                matchId = match.matchId, round = match.round, acknowledgement = acknowledgement
            )
        )
        // invoke suspends until the server answers, while addToQueue only enqueues the command.
        if (waitForEvent) {
            sessionManager.invoke(command = command)
        } else {
            sessionManager.addToQueue(command = command)
        }
    }


    override suspend fun createMatch(request: CreateMatchRequest): AbstractMatchContext {
        val key = MatchKey(request.matchId, request.round)
        logger.info { "createMatch: key=$key" }

        // 1. Check local pool first (under mutex)
        mutex.withLock {
            // A disposed context is ignored here, so the request continues to the remote path.
            matchContextMap[key]?.takeUnless(AbstractMatchContext::isDisposed)
        }?.let { existingMatch ->
            request.callback?.invoke(existingMatch)
            return existingMatch
        }

        // 2. Check MatchMap cache (under mutex)
        mutex.withLock {
            // A stored match is accepted remotely and then loaded. If loadMatch returns null (no
            // match came back or the package is missing), the code falls through and creates a new
            // match.
            matchMap[key]
        }?.let { _ ->
            val acceptedEvent = sessionManager.invoke(
                Command(
                    CommandName.AcceptMatch.name,
                    data = AcceptMatchData(
                        matchId = request.matchId, round = request.round, jewelPrice = request.jewelPrice
                    )
                ),
                false,
                MatchAcceptedData::class,
            )
            // Fails when the acceptance event carries no MatchAcceptedData payload
            TypedEvent(acceptedEvent, acceptedEvent.data as MatchAcceptedData)

            loadMatch(key, false, request.callback)?.let { return it }
        }

        // 3. Get Game Package
        val gp = requireNotNull(gamePackageManager.gamePackage(request.gameId, null)) {
            "no matching game package found"
        }

        // 4. If players include AI but no aiLevels, create dummy match object
        if (request.players.any { it.type == PlayerType.AI } &&
            gp.aiLevels.isNullOrEmpty()) {
            // Each player gets its position in the request as its index.
            val aiPlayers = request.players.mapIndexed { index, it ->
                Player(
                    index = index,
                    type = it.type,
                    userId = it.userId,
                    aiLevel = it.aiLevel,
                    wildcardId = it.wildcardId,
                    npcId = it.npcId,
                )
            }

            val dummyMatch = Match(
                matchId = request.matchId,
                round = request.round,
                maxRounds = request.maxRounds,
                previousMatchId = request.referenceMatchId,
                creationDate = Date(EloClock.currentTimeMillis()),
                groupType = request.groupKey?.type,
                groupId = request.groupKey?.id,
                gameId = request.gameId,
                gameVersion = gp.version,
                challengeId = request.challengeId,
                players = aiPlayers,
            )

            delay(1.seconds)
            // updateMatchMap = false keeps this locally built match out of matchMap and matches.
            // Only its context and a MatchCreated event exist.
            val context = createMatchContext(key, dummyMatch, gp, false, request.callback)
            _events.tryEmit(MatchEvent.MatchCreated(dummyMatch))
            return context
        }

        // 5. Format CreateMatchData
        val actor = actorManager.actorUser()
        // When neither the request nor the actor has any languages, startLanguage is null.
        val userLanguages = request.languages ?: actor.languages
        val startLanguage = userLanguages.firstOrNull()
        val region = request.region ?: actor.region

        val createMatchData = CreateMatchData(
            matchId = request.matchId,
            round = request.round,
            maxRounds = request.maxRounds,
            gameId = gp.id,
            gameVersion = gp.version,
            challengeId = request.challengeId,
            previousMatchId = request.referenceMatchId,
            players = request.players.map {
                CreateMatchPlayer(
                    type = it.type,
                    userId = it.userId,
                    aiLevel = it.aiLevel,
                    wildcardId = it.wildcardId,
                    npcId = it.npcId
                )
            },
            forceCreation = request.forceCreation,
            groupId = request.groupKey?.id,
            groupType = request.groupKey?.type,
            language = startLanguage,
            region = region,
            jewelPrice = request.jewelPrice,
            settings =
                @Suppress("UNCHECKED_CAST") (request.matchSettings.withContentLanguage(gp, userLanguages) as Map<String, Any>),
        )

        // 6. Invoke Command and wait for Event
        val command = Command("CreateMatch", data = createMatchData)
        logger.debug(callback = InvokeCommandLog(command))
        // Registering the id makes observeEvents drop the MatchCreated broadcast for this command,
        // because the context is created right here instead.
        pendingCommands[command.commandId] = MatchCreatedData::class.java
        val createdEvent = withContext(Dispatchers.IO) {
            val event = commandQueue.invoke(key, command, MatchCreatedData::class)
            TypedEvent(event, event.data as MatchCreatedData)
        }
        val resp = createdEvent.data

        // 7. Create Context
        val context: AbstractMatchContext = createMatchContext(
            key,
            resp.match,
            gp,
            callback = request.callback
        )

        _events.tryEmit(MatchEvent.MatchCreated(resp.match))
        return context
    }


    /**
     * The context is stored under key, while the match is stored under match.key. The callback
     * runs outside the lock, after the context is cached and before the match is stored.
     */
    private suspend fun createMatchContext(
        key: MatchKey,
        match: Match,
        gamePackage: GamePackage,
        updateMatchMap: Boolean = true,
        callback: (suspend (AbstractMatchContext) -> Unit)? = null
    ): AbstractMatchContext {
        val actorUserId = actorManager.actorUser().userId
        val matchKey = match.key
        // Reuse a cached context unless it has been disposed.
        val matchContext = mutex.withLock {
            val oldMatchContext = matchContextMap[key]
            if (oldMatchContext == null || oldMatchContext.isDisposed) {
                DefaultMatchContext(
                    actorUserId,
                    match,
                    gamePackage,
                    this,
                    messageLogHandler,
                ).also { matchContextMap[key] = it }
            } else oldMatchContext
        }
        callback?.invoke(matchContext)
        if (updateMatchMap) {
            mutex.withLock {
                // The copy passed to putMatch always has its moves cleared; the context keeps the
                // full match.
                val matchCopy = match.copy(moves = null)
                putMatch(matchKey, matchCopy, actorUserId)
                matches.value = (matches.value ?: emptySet()) + matchKey
            }
        }

        return matchContext
    }

    /**
     * Returns the server's updated match without storing it. No pendingCommands entry is made, so
     * the matching broadcast, if any, still goes through onMatchUpdated.
     */
    override suspend fun updateMatch(matchId: String, round: Int, update: ClientUpdatableMatchAttributes): Match {
        val matchKey = MatchKey(matchId, round)
        val event = commandQueue.invoke(
            matchKey,
            Command(
                name = "UpdateMatch",
                data = UpdateMatchData(matchId, round, update),
            ),
            MatchUpdatedData::class,
        )
        return TypedEvent(event, event.data as MatchUpdatedData).data.match
    }


    // Sends the UseWildcard command, loads the game package of the returned match
    // and creates the match context for it.
    @Throws(MissingGamePackageException::class)
    override suspend fun useWildcard(wildcardId: String): AbstractMatchContext {
        logger.debug { "useWildcard: wildardId=$wildcardId" }
        val command = Command(
            "UseWildcard",
            data = RemoteMatchApi.UseWildcardData(wildcardId)
        )

        logger.debug { "invokeCommand: $command" }
        pendingCommands[command.commandId] = RemoteMatchApi.WildcardUsedData::class.java
        // The command is queued with a null match key because the match does not exist until the
        // response arrives.
        val result = withContext(Dispatchers.IO) {
            val response = commandQueue.invoke(
                null,
                command,
                RemoteMatchApi.WildcardUsedData::class
            )
            val data = response.data as RemoteMatchApi.WildcardUsedData
            TypedEvent(response, data)
        }

        val match = result.data.match
        // Here the package is looked up by the exact game version of the returned match.
        val gp = gamePackageManager.gamePackage(match.gameId, match.gameVersion)
            ?: throw MissingGamePackageException()
        return createMatchContext(match.key, match, gp)
    }

    override suspend fun quitMatch(
        match: MatchKey,
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?,
    ) {
        // The public entry point does not force, so it does nothing for a key that is in neither
        // map.
        quitMatch(match, reason, nextMatchId, description, false)
    }


    // Quits the match unless it is unknown and not forced; at the end of a series the next round is quit too.
    private suspend fun quitMatch(
        match: MatchKey,
        reason: RemoteMatchApi.QuitReason,
        nextMatchId: String?,
        description: String?,
        force: Boolean,
    ) {
        // A key is known if it is in matchMap or matchContextMap, or if the caller forced the
        // quit.
        val known = mutex.withLock {
            force || matchMap.containsKey(match) || matchContextMap.containsKey(match)
        }
        if (!known) {
            return
        }
        logger.info { "quitMatch: reason=$reason, nextMatchId=$nextMatchId" }
        val data = RemoteMatchApi.QuitMatchData(
            match.matchId,
            match.round,
            reason,
            nextMatchId,
            description,
        )
        // This goes through invokeCommand, so the echoed event is dropped in observeEvents. The
        // first ack, move-processed or match-updated event counts as the answer.
        val event = invokeCommand(
            match,
            Command(
                name = "QuitMatch",
                data = data,
            ),
            *arrayOf(
                AckData::class,
                RemoteMatchApi.MoveProcessedData::class,
                RemoteMatchApi.MatchUpdatedData::class,
            ),
        )
        // The result is acknowledged first, which adds the key to acknowledged, then the match is
        // removed and the context receives the quit event.
        mutex.withLock {
            invokeAcknowledgeResult(match)
            removeMatch(match)
            invokeInMatchContext(match, QuitMatchAction(event))
        }
        // EndSeries walks forward one round at a time through the public quitMatch. Example:
        // quitting round 1 quits round 2 if it is known, and the chain stops at the first round
        // that is in neither map.
        if (reason == RemoteMatchApi.QuitReason.EndSeries) {
            val nextKey = match.getNextKey()
            val nextKnown = mutex.withLock {
                matchMap.containsKey(nextKey) || matchContextMap.containsKey(nextKey)
            }
            if (nextKnown) {
                quitMatch(nextKey, RemoteMatchApi.QuitReason.EndSeries, null, null)
            }
        }
    }

    /**
     * Only a stored match is acknowledged, and an unknown key does nothing.
     */
    override suspend fun acknowledgeResult(matchKey: MatchKey): Acknowledgement? {
        val match = mutex.withLock {
            matchMap[matchKey]
        }
        if (match != null) {
            return acknowledgeResult(match)
        }
        return null
    }

    override suspend fun acknowledgeResult(match: Match): Acknowledgement? {
        val removedMatch = mutex.withLock {
            // The key is marked before removal, so any later putMatch for it returns immediately.
            // The command is sent only if the match was actually stored.
            acknowledged.add(match.key)
            removeMatch(match.key)
        }
        if (removedMatch != null) {
            logger.info { "acknowledgeResult: key=${removedMatch.key}" }
            invokeAcknowledgeResult(removedMatch.key)
            return null
        }
        return null
    }

    /**
     * This does not lock the mutex. The command is put on the queue with an empty callback, and
     * only a failure to enqueue it is logged here.
     */
    private fun invokeAcknowledgeResult(matchKey: MatchKey) {
        acknowledged.add(matchKey)
        try {
            commandQueue.execute(
                matchKey = matchKey,
                command = Command(
                    name = "AcknowledgeResult",
                    data = RemoteMatchApi.AcknowledgeResultData(
                        matchId = matchKey.matchId,
                        round = matchKey.round,
                    )
                ),
                AckData::class,
                callback = {},
            )
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                logger.error(e) { "unable to acknowledge result" }
            }
        }
    }


    /**
     * The match is fetched fresh by key. If none comes back, it is removed locally. Otherwise its
     * moves are acknowledged, which only happens while it is still stored, and then its result is
     * acknowledged.
     */
    private suspend fun surrenderedChallengeBeforeAnyCommitted(key: MatchKey) {
        val selectors = listOf(RemoteMatchApi.MatchByIdSelector(key.matchId, key.round))
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        val match = try {
            val event = sessionManager.invoke(command, false, *arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
            TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches.firstOrNull()
        } catch (e: Throwable) {
            // A failed lookup is treated as a missing match; cancellation is not logged.
            if (e !is CancellationException) {
                logger.error(e) { "unable to get match" }
            }
            null
        }
        if (match == null) {
            mutex.withLock { removeMatch(key) }
        } else {
            val acknowledgement = match.createAcknowledgement()
            acknowledgeMove(match.key, acknowledgement, false)
            acknowledgeResult(match)
        }
    }
    /**
     * Returns copies taken under the lock: only the active rounds, or every stored match.
     */
    override suspend fun listMatches(activeOnly: Boolean): List<Match> = mutex.withLock {
            if (activeOnly)
                activeMatchMap.values.toList()
            else
                matchMap.matches
        }

    /**
     * Duplicate keys are collapsed into one selector. The returned matches, moves included, are
     * not stored.
     */
    override suspend fun loadMatchesWithMoves(keys: Collection<MatchKey>): List<Match> {
        val selectors = keys.distinct().map { RemoteMatchApi.MatchByIdSelector(it.matchId, it.round) }
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        val event = sessionManager.invoke(command, false, *arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
        return TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches
    }

    override suspend fun loadMatch(key: MatchKey, forceReload: Boolean): AbstractMatchContext? {
        return loadMatch(key, forceReload, null)
    }

    /**
     * Without forceReload, a live cached context is returned before any request is made. Otherwise
     * the match is fetched, and the context is built or rebuilt by the other createMatchContext
     * overload.
     */
    private suspend fun loadMatch(key: MatchKey, forceReload: Boolean, callback: (suspend (AbstractMatchContext) -> Unit)? = null): AbstractMatchContext? {
        if (!forceReload) {
            mutex.withLock {
                // Reuse a cached context unless it has been disposed
                matchContextMap[key]?.takeIf { !it.isDisposed }?.let { return it }
            }
        }
        val selectors = listOf(RemoteMatchApi.MatchByIdSelector(key.matchId, key.round))
        val command = Command("GetMatches", data = RemoteMatchApi.GetMatchesData(selectors))
        if (forceReload)
        {
            logger.info { "loadMatch(forced reload): $key; command=$command" }
        }
        val event = sessionManager.invoke(command, false, *arrayOf<KClass<*>>(RemoteMatchApi.MatchesData::class))
        val match = TypedEvent(event, event.data as RemoteMatchApi.MatchesData).data.matches.firstOrNull()
        return match?.let { createMatchContext(it, key, forceReload, callback) }
    }


    /**
     * Returns null when the game package is missing. This overload neither stores the match nor
     * changes matches. A reload or a disposed context causes a new context to be built under the
     * lock.
     */
    private suspend fun createMatchContext(
        match: Match,
        matchKey: MatchKey,
        reload: Boolean,
        onBeforeAddProducer: (suspend (AbstractMatchContext) -> Unit)? = null
    ): DefaultMatchContext? {
        val gamePackage = gamePackageManager.gamePackage(match.gameId, match.gameVersion)
        if (gamePackage == null) {
            logger.warn { "createMatchContext: unable to load game package for match $matchKey" }
            return null
        }

        val actorUser = actorManager.actorUser()
        val userId = actorUser.userId

        val matchContext: DefaultMatchContext = mutex.withLock {
            var matchContext = matchContextMap[matchKey]

            if (matchContext != null) {
                if (matchContext.isDisposed || reload) {
                    matchContext = null
                }
            }

            if (matchContext == null) {
                matchContext =
                    DefaultMatchContext(
                        actorUserId = userId,
                        match = match,
                        gamePackage = gamePackage,
                        matchManager = this,
                        messageLogHandler = messageLogHandler
                    )

                // Provide the next match to the context if it exists
                val nextMatch = matchMap[matchKey.getNextKey()]
                // A stored next round is handed to the new context right away, because putMatch
                // only sets nextMatch for matches that are stored later.
                if (nextMatch != null) {
                    matchContext.nextMatch.value = nextMatch
                }
                // put returns the context it replaced, which is disposed. A context that was
                // already disposed is disposed again.
                matchContextMap.put(matchKey, matchContext)?.dispose()
            }

            matchContext
        }

        // Callback runs outside the lock, for both reused and new contexts
        onBeforeAddProducer?.invoke(matchContext)

        return matchContext
    }

    /**
     * No pendingCommands entry is made, so the MatchCreated broadcast for this join still reaches
     * onMatchCreated.
     */
    override suspend fun joinPoolMatch(
        matchId: String,
        round: Int,
        jewelPrice: Int?
    ): AbstractMatchContext? {
        val matchKey = MatchKey(matchId, round)
        logger.info { "joinPoolMatch: $matchKey" }
        // 1. Check if a valid matchContext already exists
        mutex.withLock {
            if (matchContextMap[matchKey]?.isDisposed == false) {
                return matchContextMap[matchKey]
            }
        }

        // 2. Join the pool match remotely
        val event: Event = sessionManager(
            Command(
                name = "JoinPoolMatch",
                data = RemoteMatchApi.JoinPoolMatchData(
                    matchId = matchId, round = round, jewelPrice = jewelPrice,
                ),
            ),
            false, RemoteMatchApi.MatchCreatedData::class
        )
        val result = TypedEvent(event, event.data as RemoteMatchApi.MatchCreatedData).data

        // 3. add match
        val match = result.match
        mutex.withLock {
            // The key is added before the context is built, so it stays in matches even if the
            // package is missing and null is returned.
            matches.value = matches.value.orEmpty() + match.key
        }

        // 4. Create and return match context
        val matchContext = createMatchContext(match, matchKey, false) ?: return null
        _events.emit(MatchEvent.PoolMatchJoined(match))
        return matchContext
    }

    /**
     * Runs asynchronously. The identity check keeps a newer context stored under the same key from
     * being removed.
     */
    override fun removeMatchContext(matchContext: AbstractMatchContext) {
        applicationScope.launch {
            logger.debug { "removeMatchContext: $matchContext" }
            val matchKey = MatchKey(matchContext.matchId, matchContext.round)
            mutex.withLock {
                if (matchContextMap[matchKey] === matchContext) {
                    matchContextMap.remove(matchKey)
                }
            }
        }
    }


         /**
          * Nothing is sent for a match that is not stored. The command runs in a separate
          * coroutine, so the caller does not wait for the server.
          */
         override suspend fun updatePlayer(
        matchId: String,
        round: Int,
        greetingAnimation: String,
    ) {
        val key = MatchKey(matchId, round)
        if (mutex.withLock { matchMap[key] } == null) return
        val command = Command(
            name = "UpdatePlayer",
            data = RemoteMatchApi.UpdatePlayerData(
                matchId = matchId,
                round = round,
                greetingAnimation = greetingAnimation,
            ),
        )
        applicationScope.launch {
            val event = commandQueue.invoke(key, command, AckData::class)
            TypedEvent(event, event.data as AckData)
        }
    }

    override suspend fun getMatch(key: MatchKey): Match? = mutex.withLock { matchMap[key] }

    /**
     * The returned list is a snapshot and may include disposed contexts.
     */
    override suspend fun listMatchContexts(): List<MatchContext> =
        mutex.withLock { matchContextMap.values.toList() }

    /**
     * Cancellation happens in a separate coroutine, so commands already running may still complete
     * after this call returns.
     */
    override fun cancelCommands(key: MatchKey) {
        applicationScope.launch { commandQueue.cancelAll(key) }
    }

    /**
     * Registers the command id with a generic Event marker so observeEvents drops the echo. It
     * then returns the first event of any of the given classes.
     */
    private suspend fun invokeCommand(
        matchKey: MatchKey,
        command: Command,
        vararg clazzes: KClass<*>,
    ): Event {
        logger.debug {
            "invokeCommand<${clazzes.joinToString { it.simpleName ?: "<null>" }}>: commandId=${command.commandId}"
        }
        pendingCommands[command.commandId] = Event::class.java
        return withContext(Dispatchers.IO) {
            commandQueue.invoke(matchKey, command, *clazzes)
        }
    }

    /**
     * Like the overload above, but it casts the payload to T and returns the result of block
     * applied to it. A payload of another type throws when cast.
     */
    private suspend inline fun <reified T : Any, R> invokeCommand(
        matchKey: MatchKey,
        command: Command,
        persist: Boolean = false,
        noinline block: T.() -> R?,
    ): R? {
        logger.debug { "invokeCommand<${T::class.simpleName}>: commandId=${command.commandId}" }
        pendingCommands[command.commandId] = T::class.java
        return withContext(Dispatchers.IO) {
            val event = commandQueue.invoke(matchKey, command, T::class)
            TypedEvent(event, event.data as T)
        }.data.block()
    }

    // Runs the block only for a known context that has not been disposed.
    internal suspend fun invokeInMatchContext(
        key: MatchKey,
        block: suspend (DefaultMatchContext) -> Unit,
    ) {
        matchContextMap[key]
            ?.takeUnless { it.isDisposed }
            ?.let { context -> block(context) }
    }

}

private val theLogger: Logger = "DefaultMatchManager".EloLogger()

/**
 * Returns the first move whose per-player index breaks the sequence, or null if every index is in
 * order. Each player's move indices must run 0, 1, 2 and so on.
 */
fun List<Move>.checkIntegrity(players: List<Player>, incomingMove: Move? = null): Move? {

    // Every player index starts at -1, and key -1 also starts at -1 for moves that have no player
    // index.
    val idealEndState = players.associateBy(Player::index)
        .mapValues { -1 }
        .plus(-1 to -1)
        .toMutableMap()

    if (incomingMove != null) {
        // For a single incoming move, only that player's last index is checked. Example: player
        // 0's last move has index 2, so an incoming index 3 passes and an incoming index 5 is
        // returned.
        val currentPlayerMoveCount =
            lastOrNull() { it.playerIndex == incomingMove.playerIndex }?.index ?: -1
        if (currentPlayerMoveCount != incomingMove.index - 1) {
            return incomingMove
        }
    } else {
        forEach { move ->
            val playerIndex = move.playerIndex ?: -1
            // put returns the previous index for that player. A null result means the player is
            // not in the list; any value other than move.index - 1 means a gap or a duplicate.
            // Example: indices 0 then 2 for one player return the move with index 2.
            val updateExpected = idealEndState.put(playerIndex, move.index)
            if (updateExpected == null || updateExpected != move.index - 1) {
                return move
            }
        }
    }

    return null
}

/**
 * Returns null when there is a stored match and the incoming one is not newer. Otherwise it
 * returns the incoming match with the stored acknowledgement merged into its own.
 */
fun Match?.update(match: Match): Match? {

    if (this != null && !(match.isNewerThan(this))) {
        return null
    }

    return match.copy(acknowledgement = this?.acknowledgement.merge(match.acknowledgement))
}
