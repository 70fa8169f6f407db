/*
 * Decides whether a revenge match starts on its own after a match, and starts it if so. Revenge
 * players come from CreateRevengePlayersUseCase first. The auto-revenge checks run only once that
 * returns True with a player list, and PlayRevengeUseCase runs only if every check passes.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.id
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.isQuit
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Marker

class CheckAutoRevengeUseCase(
    private val createRevengePlayers: CreateRevengePlayersUseCase,
    private val playRevenge: PlayRevengeUseCase
) {
    private val logger = EloLogger()

    suspend operator fun invoke(
        actorUser: User,
        gameContext: GameContext,
        matchContext: AbstractMatchContext,
        match: Match
    ): Boolean {
        val marker = Marker(matchContext.id)
        // The cost in the result is not used here, and playRevenge gets a null jewel price.
        val (matchStartable, players, _) = createRevengePlayers(actorUser, matchContext)
        if (matchStartable !is MatchStartable.True || players == null) return false

        val currentMatch = matchContext.currentMatch
        // A null maxRounds becomes Int.MAX_VALUE, so it never blocks; with maxRounds 3, round 3
        // gives 3 >= 3 and returns false.
        if (
            !matchContext.gamePackage.autoRevenge ||
            match.isQuit(actorUser.userId) ||
            match.players.count { !it.quit } < matchContext.gamePackage.minPlayerCount ||
            currentMatch.round >= (currentMatch.maxRounds ?: Int.MAX_VALUE)
        ) {
            return false
        }

        logger.debug(marker = marker) { "playing auto revenge" }
        return playRevenge(actorUser, gameContext, matchContext, players, jewelPrice = null, marker = marker)
    }
}
