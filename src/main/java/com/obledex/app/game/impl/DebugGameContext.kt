/*
 * Creates the next debug match by copying the match held in the current DebugMatchContext with new
 * ids, round, group, settings and players, then pairs it with the game package looked up through
 * Koin. The callback gets the old and new match keys before the new context is returned. Returns
 * null if the current context is not a DebugMatchContext or the package is missing.
 */
package com.obledex.app.game.impl

import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.key
import com.obledex.app.core.business.gamepackage.domain.repository.GamePackageRepository
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * actorUserId is handed unchanged to each DebugMatchContext this class builds.
 */
abstract class DebugGameContext(
    private val actorUserId: String,
    matchContext: MatchContext,
) : GameContext(matchContext),
    KoinComponent {

    override val logger: Logger = EloLogger()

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
        callback: (suspend (current: MatchKey, next: MatchKey?) -> Unit)?,
    ): MatchContext? {
        // Only a DebugMatchContext can be copied; any other current context yields null before
        // anything is built.
        val currentContext = currentMatchContext as? DebugMatchContext ?: return null
        val currentMatch = currentContext.currentMatch
        // Players are reversed and re-indexed from zero, so inputs [A, B] give B index 0 and A
        // index 1.
        val newPlayers = players
            .reversed()
            .mapIndexed { index, input ->
                Player(
                    index = index,
                    type = input.type,
                    userId = input.userId,
                    aiLevel = input.aiLevel,
                )
            }
        // Any field not listed keeps the current match's value.
        val newMatch = currentContext.currentMatch.copy(
            matchId = matchId,
            round = round,
            challengeId = challengeId,
            groupId = groupKey?.id,
            groupType = groupKey?.type,
            settings = matchSettings,
            players = newPlayers,
        )
        // This two-second pause runs even when the package lookup that follows returns null.
        delay(2000)
        val gamePackageRepository = get<GamePackageRepository>()
        val gamePackage = gamePackageRepository.gamePackage(gameId) ?: return null
        val newContext = DebugMatchContext(
            actorUserId = actorUserId,
            match = newMatch,
            gamePackage = gamePackage,
        )
        // The callback is skipped when null; the next key passed is never null here.
        callback?.invoke(currentMatch.key, newMatch.key)
        return newContext
    }

    override suspend fun loadMatchContext(
        matchId: String,
        round: Int,
        callback: (suspend (match: MatchContext) -> Unit)?,
    ): MatchContext? {
        TODO("Not yet implemented")
    }

    override suspend fun quitAndAcknowledgeMatch(match: MatchInput) = Unit
}
