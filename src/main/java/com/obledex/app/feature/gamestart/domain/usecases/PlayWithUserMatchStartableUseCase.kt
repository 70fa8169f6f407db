/*
 * Checks whether the acting user can start a match with one other user in a game package. It
 * gathers their running two-player matches, the startability verdict and the start cost. The
 * active matches are filtered from the match manager and handed, with the actor's groups and a
 * single user-type player, to the generic startability use case. The cost is then looked up on its
 * own, and the verdict is reduced to two flags while the full verdict is kept.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.models.Cost
import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.business.game.MatchManager
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.firstOpponent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.GroupManager
import com.obledex.app.core.business.group.groups
import com.obledex.app.core.business.user.User

class PlayWithUserMatchStartableUseCase(
    private val matchStartable: MatchStartableUseCase,
    private val groupManager: GroupManager,
    private val matchManager: MatchManager,
    private val startMatchCost: StartMatchCostUseCase,
) {
    data class Result(
        val startable: Boolean,
        val hasActiveMatch: Boolean,
        val cost: Cost?,
        val activeMatches: Collection<MatchInput>,
        val matchStartable: MatchStartable,
    )

    suspend operator fun invoke(
        actorUser: User,
        user: User,
        gamePackage: GamePackage,
    ): Result {
        // Two-player matches already running between the actor and this user
        val activeMatches = matchManager.activeMatches.value.filter {
            // Matches with more or fewer than two players are dropped, so a three-player match
            // with this user in it is not counted.
            if (it.players.size != 2) return@filter false
            it.firstOpponent(actorUser.userId)?.userId == user.userId
        }

        /**
         * The arguments are positional, so the literal nulls, count and flags must follow
         * MatchStartableUseCase's parameter order.
         */
        val matchStartable = this.matchStartable(
            actorUser,
            groupManager.groups(),
            listOf(user),
            listOf(RemoteMatchApi.CreateMatchPlayer.user(user.userId)),
            gamePackage,
            activeMatches,
            null,
            1,
            false,
            false,
            null,
        )

        /**
         * The cost is fetched whatever the verdict, so callers get it even when the match cannot
         * start.
         */
        val cost = startMatchCost.invoke(
            actorUser = actorUser,
            gamePackage = gamePackage,
            player = PlayerInput.user(user.userId),
        )

        /**
         * The two flags never both hold, and any other verdict leaves both false.
         */
        return Result(
            startable = matchStartable is MatchStartable.True,
            hasActiveMatch = matchStartable is MatchStartable.HasOpponent,
            cost = cost,
            activeMatches = activeMatches,
            matchStartable = matchStartable,
        )
    }
}
