package com.obledex.app.game.impl

import com.obledex.app.core.LruSet
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.business.game.MatchEvent
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.countMoves
import com.obledex.app.core.business.game.model.isCommitted
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.game.model.playerByUserId
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.isBlacklisted
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

internal class DefaultMatchManager(
    private val matchBehavior: MatchBehavior,
    private val applicationScope: ApplicationScope,
    private val buildFlavor: BuildFlavor,
    private val logger: Logger,
    private val groupManager: GroupManager,
) : MatchManager {
    private val matchContextMap: HashMap<MatchKey, DefaultMatchContext> = hashMapOf()

    private val _events = MutableSharedFlow<MatchEvent>()
    override val events: Flow<MatchEvent> get() = _events

    private val activeMatchSubject = MutableSharedFlow<Match>()
    private val activeGameMap = hashMapOf<String, Match>()
    private val matchMap = MatchMap { matchContextMap[it]?.matchId }
    private val acknowledged = LruSet<MatchKey>(
        64
    )

    /**
     * Stores [match] under [key] and updates the active match state. Matches challenged by a
     * blacklisted creator, superseded by a newer round or abandoned before anyone committed
     * are killed instead.
     */
    private suspend fun putMatch(key: MatchKey, match: Match, actorUserId: String?) {
        // Key and match must agree on matchId and round; only non-Live builds check this and
        // throw, Live builds store a mismatching match as given.
        if (buildFlavor != BuildFlavor.Live) {
            if (key.matchId != match.matchId || key.round != match.round) {
                logger.error("putMatch: match.key != key")
                throw IllegalArgumentException("putMatch: match.key != key: $key ${match.key}")
            }
        }
        if (acknowledged.contains(key)) {
            logger.warn("putMatch: putting an acknowledged match: $key")
            return
        }

        val myPlayer = match.playerByUserId(actorUserId)
        val creatorId = match.creatorId
        // The blacklist applies only to matches another user created that the actor has not yet
        // committed to; once committed, the match is kept.
        if (creatorId != null && creatorId != actorUserId && !(myPlayer?.committed
                ?: false)
        ) {
            if (groupManager.isBlacklisted(actorUserId, creatorId)) {
                logger.warn { "putMatch: ${match.key} challenged by blacklisted creator $creatorId" }
                // Kills run on applicationScope so putMatch returns without waiting for them.
                applicationScope.launch {
                    killMatch(match, reason = "challenged by blacklisted creator")
                }
                return
            }
        }

        val prevMatch = activeGameMap[key.matchId]
        // Only a first insert is rejected here: if round 3 of this matchId is active, an unseen
        // round 2 key is killed in favour of it.
        if (!matchMap.containsKey(key) && prevMatch != null && prevMatch.round > key.round) {
            logger.error { "putMatch: newer match exists ${prevMatch.key} > $key" }
            applicationScope.launch {
                killMatch(match, prevMatch)
            }
            return
        }
        // Creator-quit kills apply only when the key is new; updates to stored keys skip this
        // check.
        if (!matchMap.containsKey(key)) {
            if (matchBehavior.creatorQuitBeforeAnyOtherCommitted(match, actorUserId)) {
                logger.info { "putMatch: creatorQuitBeforeAnyOtherCommitted $key" }
                applicationScope.launch {
                    killMatch(match)
                }
                return
            }
        }

        val prev = matchMap.put(key, match)
        // An equal match emits no event and leaves the active state unchanged.
        if (prev == match) {
            return
        }
        _events.emit(MatchEvent.MatchUpdated(match, from = prev))

        // prevMatch was read before the put, so it reflects the active state before this update.
        val prevGameActive = prevMatch
        val referencedKey = key.referencedKey
        // Prefers the stored match for referencedKey and falls back to every stored match with
        // previousMatchId.
        val prevGames =
            (if (referencedKey != null) matchMap[referencedKey]
                ?.let { listOf(it) } else null)
                ?: match.previousMatchId?.let { previousMatchId ->
                    matchMap.matches.filter { it.matchId == previousMatchId }
                }
        // Unlike prevGames, previousMatchId wins over referencedKey when linking the context.
        if (match.previousMatchId != null) {
            matchContextMap.values.firstOrNull { it.matchId == match.previousMatchId }
        } else if (referencedKey != null) {
            matchContextMap[referencedKey]
        } else {
            null
        }?.takeIf { !it.isDisposed }?.apply {
            nextMatch.value = match
        }
        if (prevGames?.isNotEmpty() == true) {
            // Previous matches are killed only after the actor committed or made a move here.
            if (match.isCommitted(actorUserId) || match.countMoves(actorUserId) > 0) {
                applicationScope.launch {
                    logger.info { "putMatch: auto ack of ${prevGames.size} prev matches due to $match" }
                    prevGames.forEach {
                        killMatch(it, match)
                    }
                }
            }
        }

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

        // && binds first: (quit with over two players) or surrendered challenge, and only while no
        // match of this series is active.
        if ((match.isQuit(actorUserId) && match.players.size > 2 ||
                    surrenderedChallengeBeforeAnyCommitted1) && !seriesIsActive
        ) {
            logger.info { "putMatch(${match.gameId}[$key]): surrendered challenge before any committed" }
            applicationScope.launch { surrenderedChallengeBeforeAnyCommitted(match.key) }
            return
        }

        // Only an update of the active key, or a visible new series with no previous games,
        // becomes active.
        if (gameIsActive) {
            // the active game itself was updated
        } else if (visibleForPlayer && !seriesIsActive && prevGames.isNullOrEmpty()) {
            logger.debug { "putMatch(${match.gameId}[$key]): emitting active game" }
        } else {
            return
        }

        activeGameMap[match.matchId] = match
        activeMatchSubject.emit(match)

        activeMatches.value = activeGameMap.values.toList()
    }

}
