/*
 * Game context that uses a MatchManager to quit, acknowledge, create and load matches. Moves
 * between matches are reported through the onPlayRevenge function passed in. Each report gives the
 * key of the match context current at that moment and the new key. A loaded match is also emitted
 * as the next match context.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.CreateMatchRequest
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import org.koin.core.component.KoinComponent

class DefaultGameContext(
    matchContext: MatchContext,
    private val matchManager: MatchManager,
    private val onPlayRevenge: suspend (gameContext: GameContext, previousMatchKey: MatchKey, nextMatchKey: MatchKey) -> Unit
) : GameContext(matchContext), KoinComponent {

    override val logger: Logger = EloLogger()

    init {
        // start() runs during construction; logger is declared above this block, so it is already
        // set when start() runs.
        start()
    }

    override suspend fun quitAndAcknowledgeMatch(match: MatchInput) {
        // Only a Match carries a matchKey; any other MatchInput is ignored without quitting or
        // acknowledging.
        if (match !is Match) return
        // Quits with reason EndSeries before acknowledging, in that order.
        matchManager.quitMatch(match.matchKey, RemoteMatchApi.QuitReason.EndSeries)
        matchManager.acknowledgeResult(match)
    }

    override suspend fun createMatchContext(
        gameId: String,
        matchId: String,
        round: Int,
        groupKey: Group.Key?,
        challengeId: String?,
        players: List<PlayerInput>,
        matchSettings: Map<String, Any>?,
        referenceMatchId: String?,
        jewelPrice: Int?,
        callback: (suspend (previousMatchKey: MatchKey, nextMatchKey: MatchKey?) -> Unit)?
    ): MatchContext {
        // Read once here, so the later callback links the new match to the context current at
        // creation, even if currentMatchContext changes meanwhile.
        val currentContext = currentMatchContext
        // When the request's callback runs, it first reports the move to onPlayRevenge, then
        // passes the same two keys to the caller's callback if one was given.
        val createGame = CreateMatchRequest(
            gameId = gameId,
            matchId = matchId,
            round = round,
            challengeId = challengeId,
            players = players,
            groupKey = groupKey,
            matchSettings = matchSettings,
            referenceMatchId = referenceMatchId,
            jewelPrice = jewelPrice,
            callback = { matchContext ->
                onPlayRevenge(this, currentContext.key, matchContext.key)
                callback?.invoke(currentContext.key, matchContext.key)
            }
        )
        return matchManager.createMatch(createGame)
    }

    override suspend fun updateMatchKey(key: MatchKey) {
        // Reports a move from the current match to key without creating or loading a match.
        onPlayRevenge(this, currentMatchContext.key, key)
    }

    override suspend fun loadMatchContext(
        matchId: String,
        round: Int,
        callback: (suspend (game: MatchContext) -> Unit)?
    ): MatchContext? {
        val key = MatchKey(matchId, round)
        // If no match exists for this matchId and round, returns null and neither calls callback
        // nor emits.
        val game = matchManager.loadMatch(key) ?: return null
        // The callback sees the context before it is emitted as the next one.
        callback?.invoke(game)
        emitNextMatchContext(game)
        return game
    }

}
