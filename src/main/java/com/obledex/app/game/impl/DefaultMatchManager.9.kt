package com.obledex.app.game.impl

import com.obledex.app.core.application.ActorManager
import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi.AcceptMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.CommandName
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchData
import com.obledex.app.core.business.game.RemoteMatchApi.CreateMatchPlayer
import com.obledex.app.core.business.game.RemoteMatchApi.MatchAcceptedData
import com.obledex.app.core.business.game.RemoteMatchApi.MatchCreatedData
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.withContentLanguage
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.utils.EloClock
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Resolves a match in a fixed order: a live local context, then a cached match that is accepted
 * and loaded, then a local AI-only match, then a server-side CreateMatch.
 */
class DefaultMatchManager(
    private val gamePackageManager: GamePackageRepository,
    private val sessionManager: SessionManager,
    private val actorManager: ActorManager,
    private val logger: Logger,
) : MatchManager {
    private val mutex = Mutex()
    /**
     * A plain HashMap, so every access here goes through the mutex.
     */
    private val matchContextMap = HashMap<MatchKey, DefaultMatchContext>()
    private val _events: MutableSharedFlow<MatchEvent>
    private val pendingCommands = ConcurrentHashMap<String, Class<*>>()
    private val matchMap: MatchMap
    internal val commandQueue: MatchCommandQueue

    override suspend fun createMatch(request: CreateMatchRequest): AbstractMatchContext {
        val key = MatchKey(request.matchId, request.round)
        logger.info { "createMatch: key=$key" }

        // 1. Check local pool first (under mutex)
        mutex.withLock {
            // Disposed contexts are skipped, so the lookup falls through as if no entry existed.
            matchContextMap[key]?.takeUnless(AbstractMatchContext::isDisposed)
        }?.let { existingMatch ->
            request.callback?.invoke(existingMatch)
            return existingMatch
        }

        // 2. Check MatchMap cache (under mutex)
        mutex.withLock {
            // The lock is released before the accept command, so the session round trip never runs
            // under the mutex.
            matchMap[key]
        }?.let { _ ->
            val acceptedEvent = sessionManager.invoke(
                Command(
                    CommandName.AcceptMatch,
                    AcceptMatchData(
                        matchId = request.matchId, round = request.round, jewelPrice = request.jewelPrice
                    )
                ),
                false,
                MatchAcceptedData::class,
            )
            // Fails when the acceptance event carries no MatchAcceptedData payload
            TypedEvent(acceptedEvent, acceptedEvent.data as MatchAcceptedData)

            // A null result falls through, and a new match is created.
            loadMatch(key, false, request.callback)?.let { return it }
        }

        // 3. Get Game Package
        val gp = requireNotNull(gamePackageManager.gamePackage(request.gameId, null)) {
            "no matching game package found"
        }

        // 4. If players include AI but no aiLevels, create dummy match object
        if (request.players.any { it.type == PlayerType.AI } &&
            gp.aiLevels.isNullOrEmpty()) {
            // Position is the player's index in the request list, for example the third entry gets
            // position 2.
            val aiPlayers = request.players.mapIndexed { index, it ->
                Player(
                    position = index,
                    isAi = it.type == PlayerType.AI,
                    playerType = it.type,
                    userId = it.userId,
                    aiLevel = it.aiLevel,
                    wildcardId = it.wildcardId,
                    npcId = it.npcId,
                )
            }

            // Built only locally; no command reaches the session for this branch.
            val dummyMatch = Match(
                id = request.matchId,
                round = request.round,
                maxRounds = request.maxRounds,
                referenceMatchId = request.referenceMatchId,
                createdDate = Date(EloClock.currentTimeMillis()),
                groupType = request.groupKey?.type,
                groupId = request.groupKey?.id,
                gameId = request.gameId,
                gameVersion = gp.version,
                challengeId = request.challengeId,
                players = aiPlayers,
            )

            // Suspends one second before the context exists, so the caller waits at least that
            // long.
            delay(1.seconds)
            val context = createMatchContext(key, dummyMatch, gp, false, request.callback)
            // tryEmit never suspends and its result is ignored, so the event is lost if the flow
            // cannot take it at once.
            _events.tryEmit(MatchEvent.MatchCreated(dummyMatch))
            return context
        }

        // 5. Format CreateMatchData
        val actor = actorManager.actorUser()
        // Request languages override the actor's; an empty list leaves startLanguage null.
        val userLanguages = request.languages ?: actor.languages
        val startLanguage = userLanguages.firstOrNull()
        val region = request.region ?: actor.region

        // gameId comes from the resolved package, not the request.
        val createMatchData = CreateMatchData(
            matchId = request.matchId,
            round = request.round,
            maxRounds = request.maxRounds,
            gameId = gp.id,
            gameVersion = gp.version,
            challengeId = request.challengeId,
            referenceMatchId = request.referenceMatchId,
            players = request.players.map {
                CreateMatchPlayer(
                    playerType = it.type,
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
            matchSettings =
                request.matchSettings.withContentLanguage(gp, userLanguages),
        )

        // 6. Invoke Command and wait for Event
        val command = Command("CreateMatch", data = createMatchData)
        logger.debug { invokeCommandLog(command) }
        // Registered under the command id before the command is queued.
        pendingCommands[command.commandId] = MatchCreatedData::class.java
        // The cast throws if the reply carries no MatchCreatedData.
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

        // Emitted only after the context exists; the same tryEmit loss applies.
        _events.tryEmit(MatchEvent.MatchCreated(resp.match))
        return context
    }

}
