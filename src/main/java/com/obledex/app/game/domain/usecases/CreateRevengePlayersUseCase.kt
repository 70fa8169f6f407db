/*
 * Builds the player list for a revenge of the current match, and works out whether that match can
 * start and what it costs. Opponents who left are filtered out, and the rest have quit and
 * committed reset. The list stands only if it reaches the package minimum; otherwise the result
 * reports a series end or too few players, with no cost.
 */
package com.obledex.app.game.domain.usecases

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.user.User

class CreateRevengePlayersUseCase(
    private val revengeStartable: RevengeStartableUseCase,
    private val startMatchCost: StartMatchCostUseCase
) {

    data class Result(
        val matchStartable: MatchStartable,
        val players: List<Player>?,
        val cost: Cost?
    )

    suspend operator fun invoke(
        actorUser: User,
        matchContext: AbstractMatchContext
    ): Result {
        val match = matchContext.currentMatch
        // Another player who ended the series, if any
        val seriesEnded = match.players.firstOrNull {
            it.userId != actorUser.userId && it.quitReason == RemoteMatchApi.QuitReason.EndSeries
        }
        val players = match.players
            .filter {
                // The actor is always kept. Another player is dropped if they have a quit reason
                // without having quit, or if they quit for any reason but BrokenMatch; an opponent
                // who quit with BrokenMatch stays.
                val quit = it.userId != actorUser.userId &&
                        (it.quit || it.quitReason != null) &&
                        (!it.quit || it.quitReason != RemoteMatchApi.QuitReason.BrokenMatch)
                !quit
            }
            .map { it.copy(quit = false, committed = false) }
            .takeIf { it.size >= matchContext.gamePackage.minPlayerCount }

        if (players == null) {
            return Result(
                seriesEnded?.let { MatchStartable.SeriesEnded(it) } ?: MatchStartable.NotEnoughPlayers,
                players,
                null
            )
        }

        return Result(
            revengeStartable(matchContext, players),
            players,
            startMatchCost.invoke(
                actorUser,
                matchContext.gamePackage,
                match.round + 1,
                players.firstOrNull { it.userId != actorUser.userId },
                match.rewardMatch,
                match.groupKey
            )
        )
    }
}
